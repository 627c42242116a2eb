/*
 * Registers a user from a form of phone number, name and SMS verification code. Tapping the code
 * button checks name and phone, then posts the phone to the send-code endpoint; on a "1" reply it
 * disables the button, starts a one-second countdown driven by a self-reposting Runnable on the
 * handler, and fires a follow-up request whose reply is ignored. Tapping submit repeats those
 * checks plus the code, posts all three fields to the register endpoint, and on success stores the
 * parsed user in the shared Config.userBean and opens NewReplaceCarActivity. The layout id is set
 * before the base onCreate runs.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.UserBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private Button bt_code;
    private EditText et_code;
    private EditText et_name;
    private TextView tv_submit;

    /**
     * Seconds left on the code button. The runnable counts it down from 60 and sets it back to 60
     * when it reaches 0, so the next countdown starts full again.
     */
    private int Countmun = 60;// 倒计时时间
    private Runnable runnable = null;
    private Boolean isRun = true;
    /**
     * Main-thread handler that the countdown runnable is posted to, and that onDestroy clears. A
     * message with what 1 does one step: it decrements Countmun and shows it, or at 0 re-enables
     * the button and restores its label.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (Countmun == 0) {
                        isRun = false;
                        bt_code.setClickable(true);
                        bt_code.setText("获取验证");
                    } else {
                        Countmun--;
                        bt_code.setText(Countmun + "S");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setLayoutId(R.layout.new_activity_register);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        new TitleMenuUtil(this, "注册");
        et_phone = (EditText) findViewById(R.id.et_phone);
        bt_code = (Button) findViewById(R.id.bt_code);
        et_code = (EditText) findViewById(R.id.et_code);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        bt_code.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each run either decrements Countmun, shows it and reposts itself 1000 ms later, or, at
        // 0, resets to 60 and re-enables the button without reposting, which ends the chain. Trace
        // from 60: the run at 1 s shows "59S", the run at 60 s shows "0S", and the run at 61 s
        // restores the label.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (Countmun == 0) {
                    Countmun = 60;
                    bt_code.setClickable(true);
                    bt_code.setText("获取验证");
                } else {
                    Countmun--;
                    bt_code.setText(Countmun + "S");
                    handler.postDelayed(this, 1000);//延时1000毫秒，也就是1秒
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Drops a pending countdown tick so the runnable cannot update bt_code after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Checks name, then phone presence, then mobile format, in that order. Only the first failure
     * shows a toast. Returns true only when all three pass; both buttons use it.
     */
    private boolean checkCode() {
        if (StringUtils.isNull(et_name.getText().toString())) {
            Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isNull(et_phone.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_LONG).show();
        } else if (!StringUtils.isMobile(et_phone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
        } else
            return true;
        return false;
    }

    /**
     * Checks that code and name are present. On submit, name was already checked by checkCode, so
     * in practice only the code can fail here.
     */
    private boolean checkNull() {
        if (StringUtils.isNull(et_code.getText().toString())) {
            Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isNull(et_name.getText().toString())) {
            Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_LONG).show();
        } else
            return true;
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_submit:
                // checkCode runs first, so phone errors are reported before a missing verification
                // code.
                if (checkCode()) {
                    if (checkNull()) {
                        register();
                    }

                }
                break;

            case R.id.bt_code:
                if (checkCode()) {
                    getCode();
                }
                break;
        }
    }

    /**
     * Posts phone, name and code asynchronously; the result is handled only in the callbacks
     * below.
     */
    private void register() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", et_phone.getText().toString());
        params.put("name", et_name.getText().toString());
        params.put("code", et_code.getText().toString());
        YLog.e("NewRegisterActivity，register", params.toString());
        YLog.e("NewRegisterActivity，register", "http://app.carhost.example/api/register");
        OkHttpClientManager.postAsyn("http://app.carhost.example/api/register", params, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewRegisterActivity，register", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "code" is missing; the catch below
                        // then shows the generic load-failure toast.
                        String code = jsonObject.getString("code");
                        // "1" means success and "-1" shows the server message if it is non-empty.
                        // Any other code leaves the screen unchanged with no feedback.
                        if (code.equals("1")) {
                            Gson gson = new Gson();
                            // Config.userBean is overwritten here before the id check, so a failed
                            // check still replaces the shared user.
                            Config.userBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<UserBean>() {
                            }.getType());
                            // Navigates only for a parsed user with a non-zero id, then finishes
                            // so back does not return to the form; otherwise the screen stays with
                            // no message.
                            if (Config.userBean != null && Config.userBean.getId() != 0) {
                                Intent it = new Intent(NewRegisterActivity.this, NewReplaceCarActivity.class);
                                startActivity(it);
                                finish();
                            }
                        } else if (code.equals("-1")) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }

    /**
     * Requests an SMS code for the current phone field; the countdown starts only after the server
     * confirms.
     */
    private void getCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", et_phone.getText().toString());
        YLog.e("NewRegisterActivity-getCode", params.toString());
        YLog.e("NewRegisterActivity-getCode", "http://app.carhost.example/api/sendCode");
        OkHttpClientManager.postAsyn("http://app.carhost.example/api/sendCode", params, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewRegisterActivity-getCode", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            // Making the button unclickable blocks a second send while the
                            // countdown runs; the first tick appears one second later.
                            bt_code.setClickable(false);
                            handler.postDelayed(runnable, 1000);//延时1000毫秒，也就是1秒
                            // Sent only after a successful send-code reply, using the phone field
                            // as it is at that moment.
                            uploadCode();
                        } else if (code.equals("-1")) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }

    /**
     * Posts the phone with a fixed code value. Every callback is overridden empty, so neither
     * success nor failure reaches the user.
     */
    private void uploadCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", et_phone.getText().toString());
        params.put("code", "lena");
        YLog.e("NewRegisterActivity-uploadCode", params.toString());
        YLog.e("NewRegisterActivity-uploadCode", "http://app.carhost.example/api/upUseIntroduceCode");
        OkHttpClientManager.postAsyn("http://app.carhost.example/api/upUseIntroduceCode", params, new MyResultCallback<String>(this) {


            // The before and after hooks are overridden with no-ops, so MyResultCallback's own
            // handling at those points does not run for this request.
            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
            }
        }, this);
    }
}
