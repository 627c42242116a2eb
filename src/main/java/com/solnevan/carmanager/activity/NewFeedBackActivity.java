/*
 * Lets the user type feedback and post it, together with their user id, to the server. A non-empty
 * entry goes to submit. A reply with code "1" shows the server's "result" text and closes the
 * screen, while code "-1" shows its "message" text and leaves the entry in place.
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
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

public class NewFeedBackActivity extends BaseActivity implements View.OnClickListener {
	private Button bt_submit;
	private EditText ed_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.new_activity_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		new TitleMenuUtil(this, getString(R.string.resp_user));
		bt_submit = V.f(this, R.id.bt_submit);
		ed_desc = V.f(this, R.id.ec_desc);
		bt_submit.setOnClickListener(this);
		// Returning true consumes the long press. A held press on submit then does not go on to
		// fire onClick and send the feedback.
		bt_submit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_submit:
				// The check is made on the text at the moment of the tap. Only text that
				// StringUtils.isNull accepts goes on to submit.
				if (StringUtils.isNull(ed_desc.getText().toString())) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					submit();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the form from the typed text and Config.userBean's id, so it expects a logged-in
	 * user.
	 */
	private void submit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", ed_desc.getText().toString());
		map.put("userId", Config.userBean.getId() + "");
		YLog.e("RespondUserActivity", map.toString());
		OkHttpClientManager.postAsyn("http://app.service.example/api/feedBack", map, new MyResultCallback<String>(this) {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(String response) {
				// An empty reply returns quietly, and the screen stays open with the text intact.
				if (StringUtils.isNull(response)) {
					return;
				}
				Log.e("RespondUserActivity", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					// On success the server's "result" text is shown and finish closes the screen.
					// Any other code keeps it open so the user can try again.
					if (code.equals("1")) {
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_LONG).show();
						finish();
					} else if (code.equals("-1")) {
						if (!StringUtils.isNull(jsonObject.getString("message"))) {
							Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, this);
	}
}
