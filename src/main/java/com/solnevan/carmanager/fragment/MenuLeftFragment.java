/*
 * Drives the app's side menu: it inflates the menu layout, sends every row's clicks to one
 * handler, and hides the account rows when Config.userBean is null. Each row except exit first
 * asks the host activity to close the menu through menuClick, then opens a screen, going to login
 * instead when no user is stored. The update row posts to the server, parses the JSON reply into a
 * VersionBean and compares it with the installed versionCode. If the version is newer and the URL
 * ends in ".apk", it checks storage permission and runs ClientUpdate, either at once or after
 * onRequestPermissionsResult. Exit clears the saved user and car key before returning to login.
 */
package com.solnevan.carmanager.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.activity.NewCareActivity;
import com.solnevan.carmanager.activity.NewChangePhoneActivity;
import com.solnevan.carmanager.activity.NewDuringFixActvity;
import com.solnevan.carmanager.activity.NewFeedBackActivity;
import com.solnevan.carmanager.activity.NewLoginActivity;
import com.solnevan.carmanager.activity.NewMainActivity;
import com.solnevan.carmanager.activity.NewReplaceCarActivity;
import com.solnevan.carmanager.activity.NewSelfUploadActivity;
import com.solnevan.carmanager.bean.VersionBean;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.ClientUpdate;
import com.solnevan.carmanager.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated menu layout; initView finds every child through it, so it must be set
	 * before initView runs.
	 */
	private View view;
	/**
	 * Preference stores named "loginShared" and "CurrentCar"; exit writes "" to the "user" entry
	 * of the first and 0 to the "key" entry of the second.
	 */
	private SharedPreferHelper sp;
	private SharedPreferHelper spCar;
	private TextView tv_username;

	private LinearLayout ll_freewash, ll_carcare, ll_changephone, ll_feedback, ll_duringfix, ll_checkupdate, ll_exit;

	/**
	 * Version from the latest successful update check; verifyStoragePermissions and
	 * onRequestPermissionsResult both read it, so the permission answer is applied to whatever the
	 * last check stored.
	 */
	private VersionBean bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_menu, container, false);

		initView();

		return view;
	}

	private View v_changephone, v_exit;

	private void initView() {

		sp = new SharedPreferHelper(getActivity(), "loginShared");
		spCar = new SharedPreferHelper(getActivity(), "CurrentCar");

		tv_username = (TextView) view.findViewById(R.id.tv_username);
		ll_freewash = (LinearLayout) view.findViewById(R.id.ll_freewash);
		ll_carcare = (LinearLayout) view.findViewById(R.id.ll_carcare);
		ll_changephone = (LinearLayout) view.findViewById(R.id.ll_changephone);
		v_changephone = view.findViewById(R.id.v_changephone);
		ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
		ll_duringfix = (LinearLayout) view.findViewById(R.id.ll_duringfix);
		ll_checkupdate = (LinearLayout) view.findViewById(R.id.ll_checkupdate);

		ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);
		v_exit = view.findViewById(R.id.v_exit);

		ll_freewash.setOnClickListener(this);
		ll_carcare.setOnClickListener(this);
		ll_changephone.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_duringfix.setOnClickListener(this);
		ll_checkupdate.setOnClickListener(this);
		ll_exit.setOnClickListener(this);

		// With no user, the name stays INVISIBLE and keeps its space, while the change-phone and
		// exit rows and their divider views are removed with GONE.
		if (Config.userBean != null) {
			tv_username.setText(Config.userBean.getName());
		} else {
			tv_username.setVisibility(View.INVISIBLE);
			ll_changephone.setVisibility(View.GONE);
			v_changephone.setVisibility(View.GONE);
			ll_exit.setVisibility(View.GONE);
			v_exit.setVisibility(View.GONE);
		}

	}

	/**
	 * MyResultCallback shows a loading dialog for the activity before the request and dismisses it
	 * afterwards.
	 */
	private void appVersion() {
		YLog.e(getClass().getSimpleName(), "url:https://app.vehicle-service.example/api/getAPPLatestVersion");

		OkHttpClientManager.postAsyn("https://app.vehicle-service.example/api/getAPPLatestVersion", "",
				new MyResultCallback<String>(getActivity()) {
					@Override
					public void onError(Request request, Exception e) {
						YLog.e(MenuLeftFragment.this.getClass().getSimpleName(), "appVersion+Exception：" + e.toString());
					}

					@Override
					public void onResponse(String response) {
						YLog.e(MenuLeftFragment.this.getClass().getSimpleName(), "appVersion+response：" + response);

						// An empty reply is dropped with no message.
						if (!StringUtils.isNull(response)) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								// 报错码
								if (jsonObject.getInt("code") == 1) {
									if (!StringUtils.isNull(jsonObject.getString("result"))) {

										Gson gson = new Gson();
										bean = gson.fromJson(jsonObject.getString("result"),
												new TypeToken<VersionBean>() {
												}.getType());
										if (bean != null) {
											// The server's integer version is compared with the
											// manifest versionCode: server 12 against installed 11
											// continues to the download, while 11 against 11 shows
											// the already-latest toast.
											if (bean.getVersion() > getVersion()) {

												// The download needs a non-null, non-empty URL
												// ending in ".apk"; anything else only shows a
												// toast.
												if (bean.getAppVersionUrl() != null
														&& !"".equals(bean.getAppVersionUrl())
														&& bean.getAppVersionUrl().endsWith(".apk")) {

													verifyStoragePermissions(getActivity());
												} else {
													Toast.makeText(getActivity(), "app下载地址不正确！", Toast.LENGTH_SHORT)
															.show();
												}

											} else {
												Toast.makeText(getActivity(), "当前版本是最新版本！", Toast.LENGTH_SHORT).show();
											}
										}

									}
								} else if (jsonObject.getInt("code") == -1) {
									if (!StringUtils.isNull(jsonObject.getString("message"))) {
										Toast.makeText(getActivity(), jsonObject.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} else if (jsonObject.getInt("code") == 0) {

								}
							} catch (JSONException e) {
								// Malformed JSON or a missing "code", "result" or "message" key
								// ends here with the load-failed toast.
								e.printStackTrace();
								Toast.makeText(getActivity(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	// Storage Permissions
	private int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both storage permissions are requested together, in this order.
	 */
	private String[] PERMISSIONS_STORAGE = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };

	/**
	 * Checks if the app has permission to write to device storage
	 *
	 * If the app does not has permission then the user will be prompted to grant
	 * permissions
	 *
	 * @param activity
	 */
	private void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity,
				"android.permission.WRITE_EXTERNAL_STORAGE");

		// Only write permission decides between prompting and downloading at once.
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			// The prompt is asynchronous, so the URL and version number are copied into the static
			// fields before the user answers; the download itself starts in
			// onRequestPermissionsResult.
			url = bean.getAppVersionUrl();
			version = bean.getAppVersionNumber();
		} else {
			// Permission is already held, so ClientUpdate runs with the apk URL, an empty string
			// and the version number.
			new ClientUpdate(getActivity(), bean.getAppVersionUrl(), "", bean.getAppVersionNumber()).check();
		}
	}

	public static String url = "";
	public static String version = "";

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults follows the order of PERMISSIONS_STORAGE, so index 0 is the read-storage
		// answer.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new ClientUpdate(getActivity(), bean.getAppVersionUrl(), "", bean.getAppVersionNumber()).check();
		} else {
			Toast.makeText(getActivity(), "未能获取到读写文件夹！", Toast.LENGTH_SHORT).show();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns the versionCode declared in AndroidManifest.xml
	 */
	public int getVersion() {
		// Looks up this app's own package with no extra flags to read the versionCode.
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionCode;
	}

	@Override
	public void onClick(View v) {

		// Every case except exit casts the host to NewReplaceCarActivity to close the menu, so
		// this fragment only works inside that activity.
		switch (v.getId()) {
		case R.id.ll_freewash:

			((NewReplaceCarActivity) getActivity()).menuClick();

			// Declared in the first case but shared by the later ones, because all cases of a
			// switch form one scope.
			Intent it;
			if (Config.userBean == null) {
				it = new Intent(getActivity(), NewLoginActivity.class);
			} else {
				it = new Intent(getActivity(), NewDuringFixActvity.class);
			}
			startActivity(it);

			break;

		case R.id.ll_carcare:

			((NewReplaceCarActivity) getActivity()).menuClick();
			if (Config.userBean == null) {
				it = new Intent(getActivity(), NewLoginActivity.class);
			} else {
				it = new Intent(getActivity(), NewCareActivity.class);
			}
			startActivity(it);

			break;

		case R.id.ll_changephone:

			((NewReplaceCarActivity) getActivity()).menuClick();
			it = new Intent(getActivity(), NewChangePhoneActivity.class);
			startActivity(it);

			break;

		case R.id.ll_feedback:

			((NewReplaceCarActivity) getActivity()).menuClick();

			if (Config.userBean == null) {
				it = new Intent(getActivity(), NewLoginActivity.class);
			} else {
				it = new Intent(getActivity(), NewFeedBackActivity.class);
			}
			startActivity(it);

			break;

		case R.id.ll_duringfix:

			((NewReplaceCarActivity) getActivity()).menuClick();

			// A logged-in user with hasCar equal to 1 goes to the main screen, any other value
			// goes to self-upload with the user id; without a user, login opens and the host's
			// finishAll is called.
			if (Config.userBean != null) {
				if (Config.userBean.getHasCar() == 1) {
					it = new Intent(getActivity(), NewMainActivity.class);
					startActivity(it);
				} else {
					it = new Intent(getActivity(), NewSelfUploadActivity.class);
					it.putExtra("userId", Config.userBean.getId());
					startActivity(it);

				}

			} else {
				it = new Intent(getActivity(), NewLoginActivity.class);
				startActivity(it);
				((NewReplaceCarActivity) getActivity()).finishAll(new NewLoginActivity());
			}

			break;

		case R.id.ll_checkupdate:
			((NewReplaceCarActivity) getActivity()).menuClick();

			appVersion();

			break;

		// Exit skips menuClick: it starts login, clears the stored user and car key, drops the
		// in-memory user and finishes the host.
		case R.id.ll_exit:
			Intent it1 = new Intent(getActivity(), NewLoginActivity.class);
			startActivity(it1);
			sp.putString("user", "");
			spCar.putInt("key", 0);
			Config.userBean = null;
			getActivity().finish();
			break;
		}

	}

}
