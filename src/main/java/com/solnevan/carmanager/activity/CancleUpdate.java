package com.solnevan.carmanager.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.solnevan.carmanager.util.ClientUpdate;

/**
 * Started by the cancel button of the update notification (extra "quxiao"): stops the download,
 * removes the notification and closes.
 */
public class CancleUpdate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("Cancle".equals(getIntent().getStringExtra("quxiao"))) {
            if (ClientUpdate.mUpdate != null) {
                ClientUpdate.mUpdate.cancel(true);
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(88888);
        }
        finish();
    }
}
