/*
 * Menu reached with a user id in the intent extra userId, offering three choices: go to time
 * booking with types 2, go to self upload, or log out. A zero or missing id shows a toast and
 * finishes the activity. Logging out blanks the stored user in the loginShared preferences before
 * the login screen opens.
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

/**
 * 预约方式
 *
 */
public class NewReservationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_go,tv_wait,tv_exit;
    private int userId=0;
    private SharedPreferHelper sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntExtra's default of 0 also serves as the marker for a missing id.
        userId = getIntent().getIntExtra("userId",0);
        if(userId==0){
            Toast.makeText(this, "userId为0" , Toast.LENGTH_LONG).show();
            finish();
        }
        setLayoutId(R.layout.new_activity_reservation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        sp = new SharedPreferHelper(this,"loginShared");
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_go.setOnClickListener(this);
        tv_wait.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go:
                Intent it = new Intent(NewReservationActivity.this,NewReservationTimeActivity.class);
                it.putExtra("userId",userId);
                // Booking and self upload both pass userId on; only the booking screen also gets
                // types.
                it.putExtra("types",2);
                startActivity(it);
                break;
            case R.id.tv_wait:
                it = new Intent(NewReservationActivity.this,NewSelfUploadActivity.class);
                it.putExtra("userId",userId);
                startActivity(it);
                break;
            case R.id.tv_exit:
                it = new Intent(NewReservationActivity.this,NewLoginActivity.class);
                // The saved user is blanked before login opens, and finish removes this menu so
                // back doesn't return to it.
                sp.putString("user","");
                startActivity(it);
                finish();
                break;
            default:
                break;
        }

    }
}
