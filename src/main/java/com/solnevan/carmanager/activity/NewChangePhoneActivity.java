/*
 * Changes the signed-in user's phone number in two verification steps. The old-number button
 * validates the number, checks it against Config.userBean's passport, then requests a code whose
 * value is kept in vcode; the new-number button validates the new number and asks the server to
 * send a code to it. A successful code request disables its button and starts a once-per-second
 * countdown Runnable on its own Handler, and onDestroy removes both Runnables. Submit repeats
 * every field check, compares the old code with vcode, and posts the new number, both codes and
 * the user id, finishing the screen when the server returns code "1".
 */
package com.solnevan.carmanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 变换手机号码
 */
public class NewChangePhoneActivity extends BaseActivity {
    /**
     * Input fields for the old number, its code, the new number and its code; the two code buttons
     * and the submit button follow.
     */
    private EditText  et_old,et_oldcode,et_new,et_newcode;
    private TextView tv_oldcode,tv_newcode,tv_submit;
    private Runnable oldRunnable,newRunnable;
    /**
     * Seconds left on the old-number countdown, starting at 60; oldRunnable and oldHandler both
     * step it, and oldRunnable resets it to 60 when it reaches 0.
     */
    private int OldCountmun = 60;
    private Boolean isOldRun = true;//原手机验证码计时

    /**
     * On message 1 this steps the same counter as oldRunnable: at 0 it sets isOldRun to false and
     * makes the button clickable again, otherwise it decrements and shows the remaining seconds.
     */
    final Handler oldHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (OldCountmun == 0) {
                        isOldRun = false;
                        tv_oldcode.setClickable(true);
                        tv_oldcode.setText("获取验证");
                    } else {
                        OldCountmun--;
                        tv_oldcode.setText(OldCountmun+"S");
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Counter for the new-number countdown; it follows the same rules as OldCountmun, with
     * newHandler and newRunnable in place of the old-number pair.
     */
    private int NewCountmun = 60;
    private Boolean isNewRun = true;//验证码计时
    /**
     * Same handling as oldHandler, applied to the new-number counter, the isNewRun flag and the
     * tv_newcode button.
     */
    final Handler newHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (NewCountmun == 0) {
                        isNewRun = false;
                        tv_newcode.setClickable(true);
                        tv_newcode.setText("获取验证");
                    } else {
                        NewCountmun--;
                        tv_newcode.setText(NewCountmun+"S");
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    //原手机收到的验证码
    private String vcode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setLayoutId(R.layout.new_activity_changephone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(NewChangePhoneActivity.this, "变更手机");
        et_old= V.f(this,R.id.et_old);
        et_oldcode= V.f(this,R.id.et_oldcode);
        et_new= V.f(this,R.id.et_new);
        et_newcode= V.f(this,R.id.et_newcode);

        tv_oldcode= V.f(this,R.id.tv_oldcode);
        tv_newcode= V.f(this,R.id.tv_newcode);
        tv_submit= V.f(this,R.id.tv_submit);

        tv_oldcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (empty, then format, then equal to the signed-in passport),
                // and only the first failure is shown, so a code is requested only for the
                // account's own number.
                if (StringUtils.isNull(et_old.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isMobile(et_old.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码格式不正确", Toast.LENGTH_LONG).show();
                } else if (!et_old.getText().toString().equals(Config.userBean.getPassport())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码不正确", Toast.LENGTH_LONG).show();
                } else {
                    getOldCode();
                }
            }
        });
        tv_newcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No comparison with the current number is made here; the new number only has to
                // be non-empty and pass StringUtils.isMobile.
                if (StringUtils.isNull(et_new.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "新手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isMobile(et_new.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "新手机号码格式不正确", Toast.LENGTH_LONG).show();
                } else {
                    getNewCode();
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is checked in the on-screen order before the old code is compared, so
                // an empty field is reported before a wrong code.
                if (StringUtils.isNull(et_old.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isMobile(et_old.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码格式不正确", Toast.LENGTH_LONG).show();
                } else if (!et_old.getText().toString().equals(Config.userBean.getPassport())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机号码不正确", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isNull(et_oldcode.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机验证码不能为空", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isNull(et_new.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "新手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isMobile(et_new.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "新手机号码格式不正确", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isNull(et_newcode.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "新手机验证码不能为空", Toast.LENGTH_LONG).show();
                } else if (!vcode.equals(et_oldcode.getText().toString())) {
                    Toast.makeText(NewChangePhoneActivity.this, "原手机验证码不正确", Toast.LENGTH_LONG).show();
                } else {
                    submit();
                }

            }
        });

    }

    //提交变更手机
    private void submit() {

        // The new code is not held on the device; it is sent here as "code" along with the old
        // code for the server to check.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", et_new.getText().toString());
        map.put("code", et_newcode.getText().toString());
        map.put("oldCode", et_oldcode.getText().toString());
        map.put("userId", Config.userBean.getId()+"");
        // Only the new number and the user id are logged, not the two codes.
        YLog.e("submit()", "phone=" + map.get("phone") + ", userId=" + map.get("userId"));

        // Server code "1" closes the screen; "-1" shows the server message; any other code, or an
        // empty response, leaves the screen open with no message.
        OkHttpClientManager.postAsyn("http://app.carservice.example/api/changePhone", map, new MyResultCallback<String>(NewChangePhoneActivity.this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(String response) {
                YLog.e("submit()-response", response);
                if (!StringUtils.isNull(response)) {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {

                            finish();

                        } else if (code.equals("-1")) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }

            }

        }, NewChangePhoneActivity.this);

    }

    @Override
    protected void initData() {
        // Runs every 1000 ms once getOldCode succeeds: starting from 60 it shows 59S, 58S and so
        // on down to 0S, then one second later resets the counter to 60 and re-enables the button,
        // about 61 seconds in all.
        oldRunnable = new Runnable() {
            @Override
            public void run() {
                if (OldCountmun == 0) {
                    OldCountmun = 60;
                    tv_oldcode.setClickable(true);
                    tv_oldcode.setText("获取验证");
                } else {
                    OldCountmun--;
                    tv_oldcode.setText(OldCountmun+"S");
                    oldHandler.postDelayed(this, 1000);
                }
            }

        };

        // Same countdown as oldRunnable for the new-number button, started by a successful
        // getNewCode.
        newRunnable = new Runnable() {
            @Override
            public void run() {
                if (NewCountmun == 0) {
                    NewCountmun = 60;
                    tv_newcode.setClickable(true);
                    tv_newcode.setText("获取验证");
                } else {
                    NewCountmun--;
                    tv_newcode.setText(NewCountmun+"S");
                    newHandler.postDelayed(this, 1000);
                }
            }

        };

    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks are removed before super.onDestroy so no Runnable updates the
        // buttons after the activity is gone.
        oldHandler.removeCallbacks(oldRunnable);
        newHandler.removeCallbacks(newRunnable);
        super.onDestroy();
    }

    private void getOldCode() {

        HashMap<String, String> map = new HashMap<>();
        // The code goes to the stored passport rather than the field text; the click handler has
        // already required the two to match.
        map.put("phone", Config.userBean.getPassport());
        YLog.e("NewChangePhoneActivity-getOldCode", map.toString());
        YLog.e("NewChangePhoneActivity-getOldCode", "http://app.carservice.example/api/getValidCode");

        OkHttpClientManager.postAsyn("http://app.carservice.example/api/getValidCode", map, new MyResultCallback<String>(NewChangePhoneActivity.this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    // the response carries the verification code, so only its length is logged
                    YLog.e("NewChangePhoneActivity-getOldCode", "response length " + response.length());

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            // The server returns the code itself in "result"; it is kept for the
                            // local comparison in the submit handler.
                            vcode = jsonObject.getString("result");
                            // The button stays disabled until oldRunnable counts down to 0 and
                            // makes it clickable again.
                            tv_oldcode.setClickable(false);
                            oldHandler.postDelayed(oldRunnable, 1000);

                        } else if (code.equals("-1") && !StringUtils.isNull(jsonObject.getString("message"))) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }

            }

        }, NewChangePhoneActivity.this);
    }

    private void getNewCode() {
        HashMap<String, String> map = new HashMap<>();
        // The code goes to the number typed in the new-number field at the time of the tap.
        map.put("phone", et_new.getText().toString());
        YLog.e("NewChangePhoneActivity-getNewCode", map.toString());
        YLog.e("NewChangePhoneActivity-getNewCode", "http://app.carservice.example/api/sendCode");

        OkHttpClientManager.postAsyn("http://app.carservice.example/api/sendCode", map, new MyResultCallback<String>(NewChangePhoneActivity.this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewChangePhoneActivity-getNewCode", response);

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            // Unlike getOldCode, no code value is read from the response; success
                            // only disables the button and starts newRunnable one second later.
                            tv_newcode.setClickable(false);
                            newHandler.postDelayed(newRunnable, 1000);
                        } else if (code.equals("-1") && !StringUtils.isNull(jsonObject.getString("message"))) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }

            }

        }, NewChangePhoneActivity.this);
    }

}
