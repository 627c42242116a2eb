/*
 * Collects the contact name, phone and address for an on-site service booking and posts them
 * together with the service details received in the intent. onCreate reads userId, type, service
 * time and time range from the intent extras. The submit button validates the fields, combines
 * them into a single address string, and calls confirm. A successful response opens the success
 * screen with that combined text. The exit button clears the stored user and goes to login.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人Activity
 *
 */
public class NewContactActivity extends BaseActivity {

	private EditText et_name;
	private EditText et_phone;
	private EditText et_location;
	private TextView tv_submit;
	private TextView tv_exit;
	private SharedPreferHelper sp;
	/**
	 * userId and type come from intent extras. 0 means an extra was absent, because getIntExtra is
	 * given 0 as its default.
	 */
	private int userId = 0;
	private int type = 0;
	private String serviceTime;//服务时间
	private String timeRange;//时间范围
	private String address;//上门地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userId = getIntent().getIntExtra("userId",0);
		// The extra key is "types", but the value is sent to the server under "type".
		type = getIntent().getIntExtra("types",0);
		serviceTime = getIntent().getStringExtra("serviceTime");
		timeRange = getIntent().getStringExtra("timeRange");
		// When any of the four intent values is missing, the activity toasts and calls finish().
		// Execution still continues into setLayoutId and super.onCreate below, because finish()
		// does not return from onCreate.
		if (userId == 0 || type == 0 || StringUtils.isNull(serviceTime) || StringUtils.isNull(timeRange)){
			Toast.makeText(this,"userId为0",Toast.LENGTH_LONG).show();
			finish();
		}
		setLayoutId(R.layout.new_activity_contact);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		new TitleMenuUtil(this,"上门联系方式");
		sp = new SharedPreferHelper(this,"loginShared");
		et_name=V.f(this,R.id.et_name);
		et_phone=V.f(this, R.id.et_phone);
		et_location=V.f(this, R.id.et_location);
		tv_submit=V.f(this, R.id.tv_submit);
		tv_exit=V.f(this, R.id.tv_exit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isNull(et_name.getText().toString())){
					Toast.makeText(NewContactActivity.this, "联系人名字不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(StringUtils.isNull(et_phone.getText().toString())){
					Toast.makeText(NewContactActivity.this, "联系人手机不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(!StringUtils.isMobile(et_phone.getText().toString())){
					Toast.makeText(NewContactActivity.this, "联系人手机格式不正确", Toast.LENGTH_LONG).show();
					return;
				}
				if(StringUtils.isNull(et_location.getText().toString())){
					Toast.makeText(NewContactActivity.this, "联系人地址不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// Name and phone are appended to the location inside parentheses with no separator
				// between them. For example, location A, name B and phone C give "A(BC)". This one
				// string is both sent to the server and shown on the success screen.
				address = et_location.getText().toString()+"("+et_name.getText().toString()+et_phone.getText().toString()+")";
				confirm();
			}
		});
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(NewContactActivity.this,NewLoginActivity.class);
				// Logging out overwrites the "user" entry in the "loginShared" preferences with an
				// empty string and then leaves this screen for login.
				sp.putString("user", "");
				startActivity(it);
				finish();
			}
		});
	}

	/**
	 * 提交上门信息
	 */
	private void confirm() {
		// Posts the booking. address is set by the submit handler just before this call, so
		// confirm must not run before that.
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("userId",userId+"");
		params.put("type",type+"");
		params.put("serviceTime",serviceTime);
		params.put("timeRange",timeRange);
		params.put("address",address);
		YLog.e("NewContactActivity", "url:" + "https://app.carservice.example/api/checkCarSubmit");
		OkHttpClientManager.postAsyn(
				"https://app.carservice.example/api/checkCarSubmit",
				params, new MyResultCallback<String>(this) {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(NewContactActivity
										.this.getApplicationContext(),
								NewContactActivity.this.getResources().getString(R.string.load_data_failed)
								, Toast.LENGTH_LONG).show();
						YLog.e("NewContactActivity",
								"confirm+Exception：" + e.toString());
					}

					@Override
					public void onResponse(String response) {
						YLog.e("NewContactActivity",
								"confirm+response：" + response);
						if (!StringUtils.isNull(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The code is read with getString, which also returns a numeric
								// JSON code as text, so numeric 1 matches "1". Codes other than
								// "1" and "-1" are ignored.
								String code = jsonObject.getString("code");
								if (code.equals("1")) {
									//跳转到预约服务成功界面
									Toast.makeText(NewContactActivity.this.getApplicationContext(), "预约成功", Toast.LENGTH_LONG).show();
									Intent it = new Intent(NewContactActivity.this, NewReservationSuccessActivity.class);
									it.putExtra("userId", userId);
									// The success screen receives the date and time range joined
									// by one space, such as serviceTime "S" and timeRange "R"
									// giving "S R".
									it.putExtra("time", serviceTime+" "+timeRange);
									it.putExtra("address", address);
									startActivity(it);
								} else if (code.equals("-1")) {
									if (!StringUtils.isNull(jsonObject.getString("message")))
										Toast.makeText(NewContactActivity.this
										.getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(NewContactActivity.this.getApplicationContext(),
										NewContactActivity.this.getResources().getString(R.string.load_data_failed),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, this);
	}

	@Override
	protected void initData() {
		
	}

}
