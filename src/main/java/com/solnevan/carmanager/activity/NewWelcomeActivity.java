/*
 * Shows a one-time welcome screen and starts the push service on each launch. onCreate starts
 * PushManager with the api_key meta-data value, then reads the isFirstLogin flag from the
 * loginShared preferences; when it is true it starts NewMapMainActivity and calls finish.
 * Otherwise the enter button sets the flag to true before opening the map screen, so later
 * launches go straight there.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.Utils;

public class NewWelcomeActivity extends BaseActivity {

    private TextView tv_goin;
    private Boolean hasSeenWelcome = false;
    private SharedPreferHelper sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Push: 以apikey的方式登录，一般放在主Activity的onCreate中。
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));
        sp = new SharedPreferHelper(this, "loginShared");
        // Despite its name, isFirstLogin is true once the user has passed this screen.
        hasSeenWelcome = sp.getBoolean("isFirstLogin");
        if (hasSeenWelcome) {
            Intent it = new Intent(this, NewMapMainActivity.class);
            startActivity(it);
            finish();
        }
        setLayoutId(R.layout.new_activity_welcome);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_goin = V.f(this, R.id.tv_goin);
        tv_goin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so the next launch takes the early path in
                // onCreate.
                sp.putBoolean("isFirstLogin", true);
                Intent it = new Intent(NewWelcomeActivity.this, NewMapMainActivity.class);
                startActivity(it);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

}
