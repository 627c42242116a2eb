/*
 * Lets a user either send feedback or place a booking, both gated on Config.userBean being set.
 * Without a logged-in user, either button opens the login screen with needReturn set. Otherwise
 * feedback opens the feedback screen and booking posts the user id to the reservation endpoint.
 * The reply's integer code decides the outcome: 1 confirms the booking and closes the screen, -1
 * and -3 show the server message when there is one, and any other code is ignored without notice.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * 预约方式
 *
 */
public class NewReservationCardActivity extends BaseActivity {
    private TextView tv_tucao, tv_yuding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.new_acticity_reservation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        new TitleMenuUtil(this);
        tv_tucao = V.f(this, R.id.tv_tucao);
        tv_yuding = V.f(this, R.id.tv_yuding);
        tv_tucao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One intent variable covers both destinations; needReturn is added only for the
                // login screen.
                Intent it;
                if (Config.userBean == null) {
                    it = new Intent(NewReservationCardActivity.this, NewLoginActivity.class);
                    it.putExtra("needReturn", true);
                } else {
                    it = new Intent(NewReservationCardActivity.this, NewFeedBackActivity.class);
                }
                startActivity(it);
            }
        });

        tv_yuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.userBean == null) {
                    Intent it = new Intent(NewReservationCardActivity.this, NewLoginActivity.class);
                    it.putExtra("needReturn", true);
                    startActivity(it);
                } else {
                    reservation();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * 接口预约
     */
    private void reservation() {
        // Config.userBean is read without a null check; the only caller, the booking button, runs
        // this only after checking it is non-null.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", "" + Config.userBean.getId());
        YLog.e(getClass().getSimpleName(), "url:http://app.service.example/api/reservation\nargs:" + map.toString());
        OkHttpClientManager.postAsyn("http://app.service.example/api/reservation", map, new MyResultCallback<String>(this) {
            @Override
            public void onError(Request request, Exception e) {
                YLog.e(NewReservationCardActivity.this.getClass().getSimpleName(), "reservation+Exception：" + e.toString());
                // A network failure gets its own fixed toast, separate from the generic failure
                // text used for unparseable replies.
                Toast.makeText(getApplicationContext(), "网络请求出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                YLog.e(NewReservationCardActivity.this.getClass().getSimpleName(), "reservation+response：" + response);
                // An empty reply is reported as "no result found" rather than as a network error.
                if (StringUtils.isNull(response)) {
                    Toast.makeText(NewReservationCardActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt accepts the code as a number or as a numeric string. A missing or
                        // non-numeric code throws JSONException, which the catch below turns into
                        // the generic failure toast.
                        if (jsonObject.getInt("code") == 1) {
                            Toast.makeText(NewReservationCardActivity.this, "已经接到您的预订。届时将通过系统推送的方式通知您购买。", Toast.LENGTH_LONG).show();
                            // Only a confirmed booking closes the screen; the error codes leave it
                            // open so the user can try again.
                            finish();
                        }else if(jsonObject.getInt("code") == -1){
                            if(!StringUtils.isNull(jsonObject.getString("message"))) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }else if(jsonObject.getInt("code") == -3){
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
