/*
 * Shows a finished reservation by putting the time and address extras on screen; its exit button
 * opens NewSelfUploadActivity with the same userId and closes this screen.
 */
package com.solnevan.carmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.common.BaseActivity;
import com.solnevan.carmanager.common.SharedPreferHelper;
import com.solnevan.carmanager.common.V;
import com.solnevan.carmanager.util.StringUtils;

public class NewReservationSuccessActivity extends BaseActivity {
    private TextView tv_reservationtime;
    private TextView tv_reservationaddress;
    private SharedPreferHelper sp;
    private TextView tv_exit;
    private String time;
    private String address;
    private int userId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getIntExtra("userId",0);
        time = getIntent().getStringExtra("time");
        address = getIntent().getStringExtra("address");
        // Any missing extra, including a userId of 0, gives the toast and a scheduled close.
        if((userId == 0)||StringUtils.isNull(time)||StringUtils.isNull(address)){
            Toast.makeText(this, "获取数据不全", Toast.LENGTH_LONG).show();
            finish();
        }
        setLayoutId(R.layout.new_activity_reservation_success);
        super.onCreate(savedInstanceState);

    }



    @Override
    protected void initView() {
        sp= new SharedPreferHelper(this,"loginShared");
        tv_reservationtime = V.f(this,R.id.tv_reservationtime);
        tv_reservationtime.setText(time);
        tv_reservationaddress = V.f(this,R.id.tv_reservationaddress);
        tv_reservationaddress.setText(address);
        tv_exit = V.f(this,R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The userId is forwarded so the next screen gets the same user.
                Intent it = new Intent(NewReservationSuccessActivity.this,NewSelfUploadActivity.class);
                it.putExtra("userId",userId);
                startActivity(it);
                finish();
            }
        });

    }

    /**
     * Nothing is loaded here, because all shown data comes from the launch extras.
     */
    @Override
    protected void initData() {

    }



}
