/*
 * Completes a login by collecting a phone number, an SMS verification code and a name, then
 * registering them with the server along with the login type and token carried in the launching
 * Intent. onCreate checks those Intent extras, and initView wires the code button, submit and exit
 * views to onClick. initData builds the countdown Runnable. A successful send-code request starts
 * a 60-second countdown on the shared handler. A successful register stores the returned user JSON
 * in preferences and in Config.userBean before opening the map screen, while exit clears the
 * stored user and returns to the login screen.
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
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCompleteActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private Button bt_code;
    private EditText et_code;
    private EditText et_name;
    private TextView tv_submit;
    private TextView tv_exit;

    private Runnable runnable;
    private SharedPreferHelper sp;

    private int types = 0;
    private String openId = "";
    private int Countmun = 60;
    private Boolean isRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "types" extra reads as 0, which the check below treats as a failed login
        // hand-off.
        types = getIntent().getIntExtra("types", 0);
        openId = getIntent().getStringExtra("token");
        // 判断登录数据是否成功
        if (types == 0 || StringUtils.isNull(openId)) {
            Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
            // finish() does not end this method, so setLayoutId and super.onCreate still run and
            // the activity closes afterwards.
            finish();
        }
        setLayoutId(R.layout.new_activity_complete);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The "loginShared" preferences hold the user JSON under key "user", written by register
        // and emptied by the exit button.
        sp = new SharedPreferHelper(this, "loginShared");
        et_phone = (EditText) findViewById(R.id.et_phone);
        bt_code = (Button) findViewById(R.id.bt_code);
        et_code = (EditText) findViewById(R.id.et_code);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_exit = (TextView) findViewById(R.id.tv_exit);

        bt_code.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each run drops Countmun by one, shows it and reposts itself a second later; once it is
        // already 0 it resets to 60 and re-enables the button. Started with a 1s delay, the button
        // shows "59S" at 1s, "0S" at 60s and the original label again at 61s.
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
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * reposted countdown runs where it can touch the button. Messages with what 1 step the same
     * Countmun counter once without reposting; at zero they set isRun false and re-enable the
     * button but leave Countmun at 0.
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
    protected void onDestroy() {
        // Drops any pending countdown step so it cannot run against this activity's views after it
        // is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The phone is checked before the code and name, so only the first failing field
                // is reported.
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

            case R.id.tv_exit:
                Intent it = new Intent(this, NewLoginActivity.class);
                // Emptying the stored user means the login screen starts with no saved user.
                sp.putString("user", "");
                startActivity(it);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only for a non-empty phone that passes StringUtils.isMobile; otherwise it
     * toasts the first failed check and returns false.
     */
    private boolean checkCode() {
        if (StringUtils.isNull(et_phone.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_LONG).show();
        } else if (!StringUtils.isMobile(et_phone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Checks the code before the name and returns false after toasting the first empty field.
     */
    private boolean checkNull() {
        if (StringUtils.isNull(et_code.getText().toString())) {
            Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isNull(et_name.getText().toString())) {
            Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());

        YLog.e("NewCompleteActivity-getCode", map.toString());
        YLog.e("NewCompleteActivity-getCode", "http://app.example/api/sendCode");

        OkHttpClientManager.postAsyn("http://app.example/api/sendCode", map, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                // An empty or null response is ignored with no message.
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewCompleteActivity-getCode", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");

                        // Only "1" disables the button and starts the countdown; "-1" shows the
                        // server message when it is non-empty, and any other code does nothing.
                        if (code.equals("1")) {
                            bt_code.setClickable(false);
                            handler.postDelayed(runnable, 1000);
                        } else if (code.equals("-1")) {
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        // Also reached when "code" or "message" is missing, since getString throws
                        // for absent keys.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }

    /**
     * 完善资料
     */
    private void register() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());
        map.put("name", et_name.getText().toString());
        map.put("code", et_code.getText().toString());
        // The login type is sent as its decimal string, e.g. 2 becomes "2".
        map.put("types", "" + types);
        map.put("token", openId);

        // only the keys are logged, the values hold the verification code and token
        YLog.e("NewCompleteActivity，register", map.keySet().toString());
        YLog.e("NewCompleteActivity，register", "http://app.example/api/register");

        OkHttpClientManager.postAsyn("http://app.example/api/register", map, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewCompleteActivity，register", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");

                        // As with getCode, only "1" and "-1" are handled and other codes are
                        // dropped silently.
                        if (code.equals("1")) {
                            Gson gson = new Gson();
                            // The "result" field is read as a string and parsed into a UserBean
                            // held globally; if it is missing, getString throws and the catch
                            // below shows the failure toast.
                            Config.userBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<UserBean>() {
                            }.getType());

                            // The same raw JSON is kept in preferences so it outlives this
                            // process, under the key the exit button empties.
                            sp.putString("user", jsonObject.getString("result"));

                            Intent it = new Intent(getApplicationContext(), NewMapMainActivity.class);
                            startActivity(it);
                            // Closing this screen after starting the map screen keeps it out of
                            // the back stack.
                            finish();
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

}
