/*
 * Shows the signed-in user's free replacement-car screen and a side drawer of account actions.
 * initView binds the views, starts the entrance animations and sets this activity as the listener
 * for every clickable item. initData posts the user id, parses the reply into the bean field, and
 * setValue shows the repair-order state and the free-days counter. The needdoanim flag decides
 * whether setValue or the slide-in animation's end listener drives the counter. Checking for
 * updates chains appVersion, which stores vbean, then verifyStoragePermissions, and possibly
 * onRequestPermissionsResult, before a ClientUpdate check runs.
 */
package com.solnevan.carmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.ReplaceCarBean;
import com.solnevan.carmanager.bean.VersionBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.ClientUpdate;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.view.CountView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费代步车
 */
public class NewReplaceCarActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title,tv_content;
    private LinearLayout ll_upgrade,ll_goreservation,ll_sell,ll_menu;
    private ImageView iv_sell;
    private DrawerLayout mDrawerLayout;
    private TextView tv_goreservation;
    private CountView tickerView;
    /**
     * Starts empty, so the upgrade item shows a toast until setValue fills it from a server reply.
     */
    private String introduceUrl = "";
    private TextView tv_username;
    private LinearLayout ll_freewash,ll_carcare,ll_changephone;
    private LinearLayout  ll_feedback,ll_duringfix,ll_checkupdate,ll_exit;
    private View v_changephone, v_exit;

    /**
     * Opened on the "loginShared" and "CurrentCar" stores; only the exit handler writes to them,
     * clearing "user" and resetting "key" to 0.
     */
    private SharedPreferHelper sp;
    private SharedPreferHelper spCar;

    /**
     * Besides prompting for login, its visibility tells onResume whether the screen was built
     * while logged out.
     */
    private TextView tv_needlogin;
    /**
     * True until the slower vertical entrance animation ends; while true, setValue leaves the
     * counter alone so the number animates only after the buttons settle.
     */
    private boolean needdoanim = true;

    /**
     * Latest server result; it stays null until initData gets a parsable reply, and is read by
     * setValue, the animation listener and the reservation button.
     */
    private ReplaceCarBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is stored before super.onCreate is called, so it is already set for the
        // base class's onCreate.
        setLayoutId(R.layout.new_activity_main_new);
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A logged-in user with the login prompt still visible has just come back from logging in,
        // so the prompt is swapped for the sell panel and data is fetched. The null check covers
        // onResume running before initView assigned the view.
        if(Config.userBean != null && tv_needlogin != null && tv_needlogin.getVisibility() == View.VISIBLE) {
            ll_sell.setVisibility(View.VISIBLE);
            tv_needlogin.setVisibility(View.GONE);
            initData();
        }
        // Account-only drawer items follow the login state on every resume; the username goes
        // INVISIBLE and keeps its space, while the other items go GONE and collapse.
        if(Config.userBean != null) {
            tv_username.setVisibility(View.VISIBLE);
            tv_username.setText(Config.userBean.getName());
            ll_changephone.setVisibility(View.VISIBLE);
            v_changephone.setVisibility(View.VISIBLE);
            ll_exit.setVisibility(View.VISIBLE);
            v_exit.setVisibility(View.VISIBLE);
        } else {
            tv_username.setVisibility(View.INVISIBLE);
            ll_changephone.setVisibility(View.GONE);
            v_changephone.setVisibility(View.GONE);
            ll_exit.setVisibility(View.GONE);
            v_exit.setVisibility(View.GONE);
        }
    }

    /**
     * Both storage permissions are requested together before an update download.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Request code sent with the permission request; onRequestPermissionsResult does not check it.
     */
    private int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the first
        // entry of PERMISSIONS_STORAGE. On a grant the update check uses the vbean stored by
        // appVersion and passes an empty content string.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ClientUpdate(this,vbean.getAppVersionUrl(), "",vbean.getAppVersionNumber()).check();
        } else {
            // Toast text: the read/write folder permission could not be obtained.
            Toast.makeText(NewReplaceCarActivity.this, "未能获取到读写文件夹权限！", Toast.LENGTH_LONG).show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置值
     */
    private void setValue() {
        // The order status picks the display: 4 is a booked order that can still be cancelled, 5
        // is waiting to be brought in, and 6 is under repair. Any other status leaves the views as
        // they were. With no order, the screen invites the user to book a car.
        if(bean.getCarOrder() != null) {
            if (bean.getCarOrder().getStatus() == 4 || bean.getCarOrder().getStatus() == 5) {
                // The "取消预约" label is also the switch in onClick that makes the button cancel
                // instead of book, so changing this text changes the button's behaviour.
                if (bean.getCarOrder().getStatus() == 4) {
                    tv_goreservation.setText("取消预约");
                    ll_goreservation.setClickable(true);
                } else {
                    tv_goreservation.setText("待送修");
                    ll_goreservation.setClickable(false);
                }
                // Example: with pick time T the title reads on three lines as "booked", "on T" and
                // "bring your car for repair".
                tv_title.setText("您已预约\n于" + bean.getCarOrder().getPickTime() + "\n送修您的爱车");
                StringBuffer sb = new StringBuffer();
                // With no service point the content is just a newline; otherwise it is the point's
                // name, a newline, then "地址：" and the address.
                sb.append(bean.getCarOrder().getServicePoint() == null ? "\n" : bean.getCarOrder().getServicePoint().getName() + "\n")
                        .append(bean.getCarOrder().getServicePoint() == null ? "" : "地址：" + bean.getCarOrder().getServicePoint().getAddress());
                tv_content.setText(sb.toString());
            } else if(bean.getCarOrder().getStatus() == 6){
                tv_goreservation.setText("维修中");
                ll_goreservation.setClickable(false);
                tv_title.setText("您于" + bean.getCarOrder().getPickTime() + "\n送修您的爱车\n请等待维修完成");
                StringBuffer sb = new StringBuffer();
                sb.append(bean.getCarOrder().getServicePoint() == null ? "\n" : bean.getCarOrder().getServicePoint().getName() + "\n")
                        .append(bean.getCarOrder().getServicePoint() == null ? "" : "地址：" + bean.getCarOrder().getServicePoint().getAddress());
                tv_content.setText(sb.toString());
            }
        } else {
            tv_goreservation.setText("预约代步车");
            ll_goreservation.setClickable(true);
            tv_title.setText("预约您的\n免费\n维修代步车");
            tv_content.setText("免费预约\n可取消");
        }

        // The counter is driven here only after the entrance animation has finished; before that,
        // onAnimationEnd shows it. Zero free days leaves the counter untouched.
        if(bean != null && bean.getFreeDays() != 0){
            if(tickerView != null && ! needdoanim) {
                // The same converted value goes to setNumber and to showNumberWithAnimation; the
                // refresh paths call setOldNum(0) before refetching.
                tickerView.setNumber(StringUtils.getMoneyFloat(bean.getFreeDays()));
                tickerView.showNumberWithAnimation(StringUtils.getMoneyFloat(bean.getFreeDays()));
            }
        }

        // Replaced on every render; the upgrade handler checks it with StringUtils.isNull before
        // use.
        introduceUrl = bean.getIntroduceUrl();
    }

    /**
     * Loads four entrance animations, each with an AnticipateOvershootInterpolator, and starts
     * them on the main buttons; the end of the sell animation is what first reveals the free-days
     * number.
     */
    private void buttonAnim() {
        final Animation xanim = AnimationUtils.loadAnimation(NewReplaceCarActivity.this, R.anim.xfadein);
        AnticipateOvershootInterpolator inter = new AnticipateOvershootInterpolator();
        xanim.setInterpolator(inter);
        // A repeat count of 2 makes each animation play three times before it ends.
        xanim.setRepeatCount(2);

        final Animation yanimms = AnimationUtils.loadAnimation(NewReplaceCarActivity.this, R.anim.yfadeinmoreslow);
        AnticipateOvershootInterpolator intermm = new AnticipateOvershootInterpolator();
        yanimms.setInterpolator(intermm);
        yanimms.setRepeatCount(2);
        // The end listener covers a reply that arrived while the animation ran, when setValue
        // skipped the counter; it then clears needdoanim so later renders update the counter
        // themselves.
        yanimms.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(bean != null && bean.getFreeDays() != 0){
                    // The counter restarts from 0 so the first display counts up to the free days.
                    tickerView.setOldNum(0);
                    tickerView.setNumber(StringUtils.getMoneyFloat(bean.getFreeDays()));
                    tickerView.showNumberWithAnimation(StringUtils.getMoneyFloat(bean.getFreeDays()));
                }
                needdoanim = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation yanims = AnimationUtils.loadAnimation(NewReplaceCarActivity.this, R.anim.yfadeinslower);
        AnticipateOvershootInterpolator inters = new AnticipateOvershootInterpolator();
        yanims.setInterpolator(inters);
        yanims.setRepeatCount(2);

        final Animation yanimf = AnimationUtils.loadAnimation(NewReplaceCarActivity.this, R.anim.yfadeinfaster);
        AnticipateOvershootInterpolator interf = new AnticipateOvershootInterpolator();
        yanimf.setInterpolator(interf);
        yanimf.setRepeatCount(2);

        iv_sell.startAnimation(xanim);
        ll_sell.startAnimation(yanimms);
        // The same Animation object runs on both the sell panel and the login prompt; initView
        // makes only one of them visible.
        tv_needlogin.startAnimation(yanimms);
        ll_goreservation.startAnimation(yanimf);
        ll_upgrade.startAnimation(yanims);
    }

    @Override
    protected void initView() {
        mDrawerLayout = V.f(this, R.id.id_drawerLayout);
        ll_menu = V.f(this, R.id.ll_menu);
        tv_goreservation = V.f(this, R.id.tv_goreservation);
        tickerView = V.f(this, R.id.tv_freedays);
        tv_title = V.f(this, R.id.tv_title);
        tv_content = V.f(this, R.id.tv_content);
        ll_upgrade = V.f(this, R.id.ll_upgrade);
        ll_goreservation = V.f(this, R.id.ll_goreservation);
        ll_sell = V.f(this, R.id.ll_sell);
        iv_sell = V.f(this, R.id.iv_sell);
        tv_needlogin = V.f(this, R.id.tv_needlogin);
        // Initial visibility follows the login state; onResume later relies on the prompt still
        // being VISIBLE to detect a fresh login.
        if(Config.userBean == null) {
            ll_sell.setVisibility(View.GONE);
            tv_needlogin.setVisibility(View.VISIBLE);
        } else {
            ll_sell.setVisibility(View.VISIBLE);
            tv_needlogin.setVisibility(View.GONE);
        }

        // Started in initView, so needdoanim stays true from the first frame until this
        // animation's end listener runs.
        buttonAnim();
        ll_menu.setOnClickListener(this);
        ll_upgrade.setOnClickListener(this);
        ll_goreservation.setOnClickListener(this);
        ll_sell.setOnClickListener(this);
        tv_needlogin.setOnClickListener(this);

        sp = new SharedPreferHelper(NewReplaceCarActivity.this, "loginShared");
        spCar = new SharedPreferHelper(NewReplaceCarActivity.this, "CurrentCar");
        // The drawer views must be bound here because onResume, which runs after this, changes
        // their visibility.
        tv_username = (TextView) findViewById(R.id.tv_username);
        ll_freewash = (LinearLayout) findViewById(R.id.ll_freewash);
        ll_carcare = (LinearLayout) findViewById(R.id.ll_carcare);
        ll_changephone = (LinearLayout) findViewById(R.id.ll_changephone);
        v_changephone = findViewById(R.id.v_changephone);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_duringfix = (LinearLayout) findViewById(R.id.ll_duringfix);
        ll_checkupdate = (LinearLayout) findViewById(R.id.ll_checkupdate);
        ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
        v_exit = findViewById(R.id.v_exit);


        ll_freewash.setOnClickListener(this);
        ll_carcare.setOnClickListener(this);
        ll_changephone.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_duringfix.setOnClickListener(this);
        ll_checkupdate.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
    }

    /**
     * Toggles the left drawer; the drawer items call it first so the drawer closes as they
     * navigate.
     */
    public void menuClick(){
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else{
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }
    @Override
    protected void initData() {
        // Logged-out users get no request, so bean stays null and setValue is not called.
        if(Config.userBean != null)
        {
            String url = "http://app.carservice.example/api/getReplaceCarDate";
            Map<String, String> map = new HashMap<>();
            // The id is sent in string form as the only form field.
            map.put("userId",""+Config.userBean.getId());
            YLog.e("NewReplaceCarActivity-initData",map.toString());
            YLog.e("NewReplaceCarActivity-url",url);
            OkHttpClientManager.postAsyn(url, map, new MyResultCallback<String>(this) {

                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String reponse) {
                    YLog.e("NewReplaceCarActivity-login",reponse);
                    if(!StringUtils.isNull(reponse)){
                        try {
                            JSONObject jsonObject = new JSONObject(reponse);
                            String code=jsonObject.getString("code");
                            // The code is read with getString, so a numeric JSON code such as 1
                            // still matches "1"; codes other than "1" and "-1" are ignored without
                            // feedback.
                            if(code.equals("1")){
                                // getString returns the text of a JSON object result, which Gson
                                // then parses into a ReplaceCarBean.
                                if(!StringUtils.isNull(jsonObject.getString("result"))) {
                                    Gson gson = new Gson();
                                    bean = gson.fromJson(jsonObject.getString("result"), new TypeToken<ReplaceCarBean>() {
                                    }.getType());
                                    // setValue runs only for a non-null parse, so it can read bean
                                    // without another null check.
                                    if(bean != null){
                                        setValue();
                                    }
                                }
                            } else if(code.equals("-1")){
                                if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing "code", "result" or "message" key ends
                            // here with the load-failed toast; an empty body is ignored without a
                            // toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onClick(final View v) {
        // Drawer items call menuClick before navigating; main-screen buttons do not. Most targets
        // fall back to the login screen when Config.userBean is null.
        switch (v.getId()) {
            case R.id.ll_freewash:
                menuClick();
                Intent freetime_intent = null;
                if (Config.userBean == null) {
                    freetime_intent = new Intent(this,NewLoginActivity.class);
                }else {
                    freetime_intent = new Intent(this,NewDuringFixActvity.class);
                }
                startActivity(freetime_intent);
                break;
            // Logged-in users with hasCar 1 open NewMainActivity; others open
            // NewSelfUploadActivity with their id as "userId". Logged-out users go to login,
            // followed by finishAll.
            case R.id.ll_duringfix:
                menuClick();
                if (Config.userBean!= null) {
                    if (Config.userBean.getHasCar() == 1) {
                        Intent duringfix_intent = new Intent(this, NewMainActivity.class);
                        startActivity(duringfix_intent);
                    }else {
                        Intent duringfix_intent = new Intent(this, NewSelfUploadActivity.class);
                        duringfix_intent.putExtra("userId",Config.userBean.getId());
                        startActivity(duringfix_intent);
                    }
                } else {
                    Intent duringfix_intent = new Intent(this, NewLoginActivity.class);
                    startActivity(duringfix_intent);
                    finishAll(new NewLoginActivity());
                }

                break;
            case R.id.ll_carcare:
                menuClick();
                Intent care_intent = null;
                if (Config.userBean == null) {
                    care_intent = new Intent(this,NewLoginActivity.class);
                }else {
                    care_intent = new Intent(this,NewCareActivity.class);
                }
                startActivity(care_intent);
                break;

            case R.id.ll_changephone:
                menuClick();
                Intent changephone_intent = new Intent(this,NewChangePhoneActivity.class);
                startActivity(changephone_intent);
                break;

            case R.id.ll_feedback:
                menuClick();
                Intent feeback_intent = null;
                if (Config.userBean == null) {
                    feeback_intent = new Intent(this,NewLoginActivity.class);
                }else {
                    feeback_intent = new Intent(this,NewFeedBackActivity.class);
                }

                startActivity(feeback_intent);
                break;
            case R.id.ll_checkupdate:
                menuClick();
                appVersion();
                break;
            // Logout starts the login screen, clears the stored user and current-car key, nulls
            // the shared user, then finishes this screen.
            case R.id.ll_exit:
                Intent exit_intent = new Intent(this,NewLoginActivity.class);
                startActivity(exit_intent);
                sp.putString("user","");
                spCar.putInt("key",0);
                Config.userBean = null;
                finish();
                break;

            case R.id.ll_sell:
                // The counter's old number is reset to 0 so the refetched free days count up from
                // zero.
                tickerView.setOldNum(0);
                initData();
                break;
            // The upgrade page needs a logged-in user and a share link from the server; without
            // the link a toast is shown and the return skips startActivity.
            case R.id.ll_upgrade:
                Intent intent = null;
                if (Config.userBean == null) {
                    intent = new Intent(this,NewLoginActivity.class);
                } else {
                    if (StringUtils.isNull(introduceUrl)) {
                        Toast.makeText(this, "未获取到分享链接！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent = new Intent(this,NewUpgradeActivity.class);
                    intent.putExtra("introduceUrl",introduceUrl);
                }
                startActivity(intent);
                break;
            case R.id.ll_menu:
                finish();
                break;
            case R.id.tv_needlogin:
                // Reuses the intent variable declared in the ll_upgrade case, since all cases of
                // the switch share one scope.
                intent = new Intent(this,NewLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_goreservation:
                // The action is chosen by the label setValue wrote. The cancel label cancels the
                // current order; any other label, such as the booking one, opens the map screen
                // with "cur" 1 and "serviceselect" 4. Statuses 5 and 6 make the button
                // unclickable.
                if("取消预约".equals(tv_goreservation.getText().toString())) {
                    if(bean.getCarOrder() != null) {
                        cancelOrder(bean.getCarOrder().getId());
                    }
                } else {
                    Intent cur = new Intent(this, NewMapMainActivity.class);
                    cur.putExtra("cur", 1);
                    cur.putExtra("serviceselect", 4);
                    startActivity(cur);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set by appVersion's reply and read later by verifyStoragePermissions and by the permission
     * callback.
     */
    private VersionBean vbean;
    private void appVersion() {
        // Posts an empty body; unlike initData, the reply code here is read with getInt.
        String url = "https://app.carservice.example/api/getAPPLatestVersion";
        YLog.e(this.getClass().getSimpleName(), "url:"+url);
        OkHttpClientManager.postAsyn(url,"", new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                YLog.e(this.getClass().getSimpleName(), "appVersion+Exception："+e.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String reponse) {
                YLog.e(this.getClass().getSimpleName(), "appVersion+response："+reponse);
                if(!StringUtils.isNull(reponse)){
                    try {
                        JSONObject jsonObject = new JSONObject(reponse);
                        if(jsonObject.getInt("code") == 1 ){
                            if(!StringUtils.isNull(jsonObject.getString("result"))) {
                                Gson gson = new Gson();
                                vbean = gson.fromJson(jsonObject.getString("result"), new TypeToken<VersionBean>() {
                                }.getType());
                                if(vbean != null){
                                    // Example: server version 12 against an installed versionCode
                                    // of 11 moves on to the URL check; 11 or lower gives the
                                    // "already latest" toast.
                                    if(vbean.getVersion() > getVersion()){
                                        // The download URL must be non-null, non-empty and end
                                        // with ".apk"; otherwise a toast says the app download
                                        // address is incorrect.
                                        if(vbean.getAppVersionUrl()!=null&&!"".equals(vbean.getAppVersionUrl())&&vbean.getAppVersionUrl().endsWith(".apk")) {
                                            verifyStoragePermissions(NewReplaceCarActivity.this);
                                        } else {
                                            Toast.makeText(NewReplaceCarActivity.this, "app下载地址不正确！", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(NewReplaceCarActivity.this, "当前版本是最新版本！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else if(jsonObject.getInt("code") == -1 ){
                            if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(NewReplaceCarActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            jsonObject.getInt("code");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Only the write permission is checked. If it is missing, both permissions are requested and
     * the download continues in onRequestPermissionsResult; if it is present, the update check
     * starts at once, including the release notes from getContent.
     */
    private void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int code = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (code != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            vbean.getAppVersionUrl();
            vbean.getAppVersionNumber();
        } else {
            new ClientUpdate(this, vbean.getAppVersionUrl(), vbean.getContent(), vbean.getAppVersionNumber()).check();
        }
    }
    /** 获取当前客户端版本信息 */
    public int getVersion() {
        // Reads the installed versionCode of this app's own package, which appVersion compares
        // with the server version.
        PackageManager packageManager = getPackageManager();
        PackageInfo  packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

    /**
     * Posts the order id. On code "1" it shows a success toast, then resets the counter and calls
     * initData so the screen re-renders without the cancelled order. On "-1" it shows the server's
     * message.
     */
    private void cancelOrder(int id) {

        String url = "http://app.carservice.example/api/cancelRepairOrder";
        Map<String, String> map = new HashMap<>();
        map.put("orderId",""+id);
        YLog.e("NewReplaceCarActivity-cancelOrder",map.toString());
        YLog.e("NewReplaceCarActivity-url",url);
        OkHttpClientManager.postAsyn(url, map, new MyResultCallback<String>(this) {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String reponse) {
                YLog.e("NewReplaceCarActivity-cancelOrder",reponse);
                if(!StringUtils.isNull(reponse)){
                    try {
                        JSONObject jsonObject = new JSONObject(reponse);
                        String code=jsonObject.getString("code");
                        if(code.equals("1")){
                            Toast.makeText(getApplicationContext(), "取消预约成功", Toast.LENGTH_LONG).show();
                            // Reset before refetching so the refreshed counter counts up from
                            // zero.
                            tickerView.setOldNum(0);
                            initData();
                        } else if(code.equals("-1")){
                            if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }
}
