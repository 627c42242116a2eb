/*
 * Shows the logged-in user's free car-wash quota and lets them reserve a wash or open a referral
 * page. initView binds the counter, the two buttons and the refresh icon. initData and the refresh
 * clicks call getData, which posts the user id to the server. A successful reply is parsed into a
 * ReplaceCarBean, and setValue copies its values into fields that onClick reads later. With no
 * logged-in user, getData opens the login screen and sends no request. A granted permission result
 * starts the client update check.
 */
package com.solnevan.carmanager.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.ReplaceCarBean;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.Config;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.common.YLog;
import com.solnevan.carmanager.fragment.MenuLeftFragment;
import com.solnevan.carmanager.okhttp.MyResultCallback;
import com.solnevan.carmanager.okhttp.OkHttpClientManager;
import com.solnevan.carmanager.util.ClientUpdate;
import com.solnevan.carmanager.util.StringUtils;
import com.solnevan.carmanager.util.TitleMenuUtil;
import com.solnevan.carmanager.view.CountView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDuringFixActvity extends BaseActivity implements View.OnClickListener {
    private TextView tv_goreservation, tv_upgrade;
    private ImageView iv_refresh;
    /**
     * ordernum and paymoney hold the current car order's number and amount. setValue writes them
     * only when an order is present, so a later reply without an order leaves the previous values
     * in place.
     */
    private String ordernum = "", paymoney = "";
    /**
     * introduceUrl and days start empty and zero. A tap on upgrade or reserve before any reply
     * arrives therefore gets the warning toast rather than opening a screen.
     */
    private String introduceUrl = "";
    private int days = 0;
    private CountView tickerView;
    private ReplaceCarBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_activity_duringfix);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a granted result, the client update check runs with the url and version held in
        // MenuLeftFragment's static fields. A cancelled request gives an empty result, like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ClientUpdate(NewDuringFixActvity.this, MenuLeftFragment.url, "", MenuLeftFragment.version).check();
        } else {
            // Permission Denied
            Toast.makeText(NewDuringFixActvity.this, "未能获取到读写文件夹权限！", Toast.LENGTH_LONG).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Copies the parsed bean into the views and fields. It expects bean to be non-null, which
     * onResponse checks before calling it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setValue() {
        // A current car order turns the reservation button into an "in use" label with the pick-up
        // time, and it stops taking clicks; without one the button is the reservation button again.
        if (bean.getCarOrder() != null) {
            if (tv_goreservation != null) {
                tv_goreservation.setText("使用中\n" + bean.getCarOrder().getPickTime());
                tv_goreservation.setClickable(false);
            }

            ordernum = bean.getCarOrder().getOrderNumber();
            paymoney = bean.getCarOrder().getPayMoney();
        } else if (tv_goreservation != null) {
            tv_goreservation.setText("预约洗车");
            tv_goreservation.setClickable(true);
        }
        // The counter gets the free-day count converted by StringUtils.getMoneyFloat. It receives
        // the value first as its number and then as the target of its animation, so a reply with 3
        // free days passes getMoneyFloat(3) to both calls.
        if (tickerView != null) {
            tickerView.setNumber(StringUtils.getMoneyFloat(bean.getFreeDays()));
            tickerView.showNumberWithAnimation(StringUtils.getMoneyFloat(bean.getFreeDays()));
        }
        introduceUrl = bean.getIntroduceUrl();
        // days is what the reservation click checks, so it always follows the latest reply's
        // free-day count.
        days = bean.getFreeDays();
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this, "免费洗车");
        tickerView = V.f(this, R.id.tv_freedays);
        tv_upgrade = V.f(this, R.id.tv_upgrade);
        tv_goreservation = V.f(this, R.id.tv_goreservation);
        iv_refresh = V.f(this, R.id.iv_refresh);
        tv_upgrade.setOnClickListener(this);
        tv_goreservation.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tickerView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * Fetches the quota for Config.userBean's id. The reply is handled asynchronously in the
     * callback, so the views only change once onResponse runs.
     */
    private void getData() {
        // With no user, the login screen opens and the fields keep their previous values.
        if (Config.userBean == null) {
            Intent it = new Intent(this, NewLoginActivity.class);
            startActivity(it);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", Config.userBean.getId() + "");
            YLog.e("NewDuringFixActvity-getData", map.toString());
            YLog.e("NewDuringFixActvity-url", "http://app.service.example/api/getFreeWashCarIntroduceCode");
            OkHttpClientManager.postAsyn("http://app.service.example/api/getFreeWashCarIntroduceCode", map, new MyResultCallback<String>(this) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(String response) {
                    YLog.e("NewDuringFixActvity-getData", response);
                    // An empty reply is dropped without a toast, and nothing on screen changes.
                    if (StringUtils.isNull(response)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // Code "1" carries the bean in "result". Code "-1" carries a text to show
                        // in "message". Any other code is ignored.
                        if (code.equals("1")) {
                            String result = jsonObject.getString("result");
                            if (!StringUtils.isNull(result)) {
                                Gson gson = new Gson();
                                // The "result" string is parsed a second time from the JSON object
                                // and converted by Gson into a ReplaceCarBean through the
                                // TypeToken's type.
                                bean = gson.fromJson(jsonObject.getString("result"),
                                        new TypeToken<ReplaceCarBean>() {
                                        }.getType());
                                if (bean != null) {
                                    setValue();
                                }
                            }
                        } else if (code.equals("-1")) {
                            String message = jsonObject.getString("message");
                            if (!StringUtils.isNull(message)) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the counter and tapping the refresh icon do the same thing: they reset the
            // counter's old number to 0 and fetch the data again.
            case R.id.tv_freedays:
                tickerView.setOldNum(0);
                getData();
                break;
            case R.id.iv_refresh:
                tickerView.setOldNum(0);
                getData();
                break;
            case R.id.tv_goreservation:
                // A zero quota, which includes the case where no reply has arrived yet, only shows
                // a toast. Otherwise the car selection screen opens with flag 1.
                if (days == 0) {
                    Toast.makeText(this, "您的免费洗车额度为0！", Toast.LENGTH_LONG).show();
                } else {
                    Intent it = new Intent(NewDuringFixActvity.this, NewCarMySelectActivity.class);
                    it.putExtra("flag", 1);
                    startActivity(it);
                }
                break;
            case R.id.tv_upgrade:
                // The upgrade screen opens only once a reply has supplied introduceUrl. The url is
                // passed along together with the xiche flag set to true.
                if (StringUtils.isNull(introduceUrl)) {
                    Toast.makeText(this, "未获取到分享链接！", Toast.LENGTH_LONG).show();
                } else {
                    Intent it = new Intent(this, NewUpgradeActivity.class);
                    it.putExtra("introduceUrl", introduceUrl);
                    it.putExtra("xiche", true);
                    startActivity(it);
                }
                break;
        }
    }

}
