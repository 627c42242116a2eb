/*
 * Signs the user in to the car-service backend, either with a phone number plus an SMS
 * verification code or through QQ, WeChat or Weibo authorization. onClick validates input or
 * starts a provider's auth flow. Each provider listener extracts an identifier and hands it to
 * submit, which posts it to the login endpoint with a numeric type (1 WeChat, 2 Weibo, 3 QQ). A
 * successful reply is parsed into the shared Config.userBean and, unless the caller asked only to
 * return, cached in preferences so that the next onCreate skips this screen. Requesting a code
 * starts a one-second countdown on handler that later re-enables the button.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.UserBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView btn_register, bt_code, tv_show;
    private Button btn_login;
    private ImageView iv_qq, iv_sina, iv_wechat;
    private EditText ed_phone, ed_code;
    private IWXAPI api;
    /**
     * Seconds left on the verification-code countdown; runnable counts it down from 60 and resets
     * it to 60 once it reaches 0.
     */
    private int Countmun = 60;
    private Runnable runnable;
    private Boolean isRun = true;
    /**
     * Last identifier obtained from a provider: the WeChat token, the Weibo access token or the QQ
     * openid. submit's code 3 branch forwards this field, not its token argument, to
     * NewCompleteActivity.
     */
    private String openId;
    /**
     * Preferences file CurrentCar; a phone login resets its key entry to 0 before validating.
     */
    private SharedPreferHelper spCar;
    private Tencent mTencent;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private LoginListener loginListener = new LoginListener();
    private AuthListener mLoginListener = new AuthListener();

    /**
     * Receives the outcome of the Weibo SSO authorization started in onClick and relayed through
     * onActivityResult.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {

            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // A missing or invalid token is ignored without any message, and no login request is
            // sent.
            if (accessToken != null && accessToken.isSessionValid()) {
                // The access token itself serves as the identifier sent with type 2.
                openId = accessToken.getToken();
                submit(true, 2, openId);
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(NewLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(NewLoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives QQ login results, both from mTencent.login and from Tencent.onActivityResultData in
     * onActivityResult.
     */
    private class LoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            YLog.d("onComplete", "values:" + (response == null ? "null" : "received"));

            if (response == null) {
                Toast.makeText(NewLoginActivity.this, "返回为空,登录失败", Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // A response that is present but holds no keys also counts as a failed login.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                Toast.makeText(NewLoginActivity.this, "返回为空,登录失败", Toast.LENGTH_LONG).show();
                return;
            }


            try {
                // A reply without openid throws JSONException, which is only printed, so the user
                // sees no message and no login is attempted.
                openId = jsonResponse.getString("openid");
                submit(true, 3, openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            YLog.d("onError", "values:" + e);
        }

        @Override
        public void onCancel() {
            YLog.d("onCancel", "onCancel:" );
        }
    }
    // 定义Handler对象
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Read from the launching intent. When true, a successful login only closes this screen so the
     * caller resumes, and the user JSON is not cached.
     */
    private boolean needReturn = false;
    /**
     * Preferences file loginShared, which holds the raw user JSON under the key user.
     */
    private SharedPreferHelper sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needReturn = getIntent().getBooleanExtra("needReturn", false);
        sp = new SharedPreferHelper(this, "loginShared");
        // A cached user JSON means an earlier login succeeded, so it is restored into
        // Config.userBean and the form is skipped. The screen either returns to the caller or
        // opens NewMapMainActivity.
        if (!StringUtils.isNull(sp.getString("user"))) {
            Gson gson = new Gson();
            Config.userBean = gson.fromJson(sp.getString("user"), new TypeToken<UserBean>() {
            }.getType());
            if (needReturn) {
                finish();
            } else {
                Intent it = new Intent(getApplicationContext(), NewMapMainActivity.class);
                startActivity(it);
            }
            finish();
            finishAll();
        }
        setLayoutId(R.layout.new_activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Each provider SDK is set up here. The WeChat API is registered with the same app id it
        // was created with, so that sendReq in onClick can reach the WeChat app.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        spCar = new SharedPreferHelper(this, "CurrentCar");
        btn_login = V.f(this, R.id.btn_login);
        btn_register = V.f(this, R.id.btn_register);
        bt_code = V.f(this, R.id.bt_code);
        ed_phone = V.f(this, R.id.ed_phone);
        ed_code = V.f(this, R.id.ed_code);
        tv_show = V.f(this, R.id.tv_show);
        iv_qq = V.f(this, R.id.iv_qq);
        iv_wechat = V.f(this, R.id.iv_wechat);
        iv_sina = V.f(this, R.id.iv_sina);
        btn_login.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        // Returning true consumes the long press, so no further long-click handling runs on the
        // login button.
        btn_login.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // Runs on handler after getCode succeeds. Each tick decrements Countmun, shows it and
        // reposts itself one second later. Starting at 60, the first tick shows 59S and the
        // sixtieth shows 0S. The next tick sees 0, resets the count to 60 and makes the button
        // clickable again, about 61 seconds after the code was sent.
        runnable = new Runnable() {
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

    @Override
    protected void onDestroy() {
        // Removing pending posts of runnable stops the countdown from updating views of a
        // destroyed activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:  //验证码
                // Only the phone number is checked before a code is requested.
                if (checkCode()) {
                    getCode();
                }

                break;
            case R.id.btn_login:
                spCar.putInt("key", 0);
                if (checkSub()) {
                    // Phone login sends phone and code; the types argument is not sent on this
                    // path.
                    submit(false, 0, "");
                }

                break;
            case R.id.btn_register:  //注册

                Intent it = new Intent(this, NewRegisterActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
                break;
            case R.id.iv_qq:   //QQ登录
                // A valid session is logged out first, so login always runs a new authorization
                // and loginListener receives a fresh openid.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", loginListener);
                } else {
                    mTencent.logout(this);
                    mTencent.login(this, "all", loginListener);
                }
                break;

            case R.id.iv_wechat: //微信
                // Asks the WeChat app for user-info authorization. The resulting token arrives
                // later through the callback stored in Config.wxcallbackListener, which records it
                // and submits it with type 1.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "my_wechat_sdk";
                api.sendReq(req);
                Config.wxcallbackListener = new WXEntryActivity.wxcallback() {
                    @Override
                    public void dosth(String token) {
                        openId = token;
                        submit(true, 1, token);
                    }
                };

                break;


            case R.id.iv_sina:
                // A new SsoHandler is created on each click. onActivityResult forwards results to
                // the latest one, which reports to mLoginListener.
                mSsoHandler = new SsoHandler(this, mAuthInfo);
                mSsoHandler.authorize(mLoginListener);
                break;
            default:
                break;
        }
    }


    /**
     * 获取验证码
     */
    private void getCode() {
        // Posts the entered phone number to the code endpoint. Reply code 1 disables the button
        // and starts the countdown after one second. Code -1 shows the server message if it is
        // non-empty. Any other code, or an empty body, does nothing. Unparsable JSON or a missing
        // code key shows the generic load failure.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", ed_phone.getText().toString());
        YLog.e("NewLoginActivity-code", map.toString());
        YLog.e("NewLoginActivity-code", "https://app.autoservice.example/api/getValidCode");
        OkHttpClientManager.postAsyn("https://app.autoservice.example/api/getValidCode", map, new MyResultCallback<String>(this) {
            /**
             * 链接失败
             */
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            /**
             * 链接成功
             */
            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewLoginActivity-code", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if (code.equals("1")) {
                            bt_code.setClickable(false);
                            handler.postDelayed(runnable, 1000);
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
     * 检查手机号是否正确
     */
    private boolean checkCode() {
        // Rejects an empty number first, then one that StringUtils.isMobile does not accept. Each
        // failure shows a toast and returns false.
        if (StringUtils.isNull(ed_phone.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!StringUtils.isMobile(ed_phone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    /**
     * 检查登录信息是否正确
     */
    private boolean checkSub() {
        if (StringUtils.isNull(ed_phone.getText().toString())) {
            Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!StringUtils.isMobile(ed_phone.getText().toString())) {
            Toast.makeText(this, "手机号格式不正确!", Toast.LENGTH_LONG).show();
            return false;
        }
        // The code is only checked for presence, not for length or format; the server decides
        // whether it matches.
        if (StringUtils.isNull(ed_code.getText().toString())) {
            Toast.makeText(this, "验证码为空", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    /**
     * 登录
     */
    private void submit(boolean isThird, int types, String token) {
        // Third-party logins send types and token, while phone login sends phone and code instead,
        // so one endpoint serves both.
        HashMap<String, String> map = new HashMap<>();
        if (isThird) {
            map.put("types", types + "");
            map.put("token", token);
        } else {
            map.put("phone", ed_phone.getText().toString());
            map.put("code", ed_code.getText().toString());
        }
        // Only the parameter names are logged, not their values.
        YLog.e("NewLoginActivity-login", map.keySet().toString());
        OkHttpClientManager.postAsyn("https://app.autoservice.example/api/login", map, new MyResultCallback<String>(this) {
            /**
             * 链接失败
             */
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            /**
             * 链接成功
             */
            @Override
            public void onResponse(String response) {
                if (!StringUtils.isNull(response)) {
                    YLog.e("NewLoginActivity-login", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");

                        // Code 1 with a non-empty result means success, and the result JSON
                        // becomes Config.userBean. Only when not returning to a caller is the JSON
                        // also stored under user, which lets onCreate skip the form on the next
                        // launch.
                        if (code.equals("1")) {
                            if (!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                Config.userBean = gson.fromJson(jsonObject.getString("result"), new TypeToken<UserBean>() {
                                }.getType());
                                if (needReturn) {
                                    finish();
                                } else {
                                    Intent it = new Intent(getApplicationContext(), NewMapMainActivity.class);
                                    sp.putString("user", jsonObject.getString("result"));
                                    startActivity(it);
                                    finish();
                                }

                            }
                        } else if (code.equals("-1")) {
                            // The server message is shown only when it is non-empty. Other codes,
                            // apart from 1 and 3, produce no feedback.
                            if (!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else if (code.equals("3")) {
                            // Code 3 opens NewCompleteActivity with openId and the provider type;
                            // this screen stays open behind it.
                            Intent it = new Intent(NewLoginActivity.this, NewCompleteActivity.class);
                            it.putExtra("token", openId);
                            it.putExtra("types", types);
                            startActivity(it);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request code
        if (requestCode == 11101) {
            // Hands the QQ result to the SDK so that loginListener's callbacks fire.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // Once a Weibo authorization has been started, every activity result is also offered to
        // its SSO handler, whatever the request code.
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
