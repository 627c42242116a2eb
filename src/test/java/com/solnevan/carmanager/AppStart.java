/*
 * Drives one run of the app under Robolectric and prints what it shows. It starts StubServer on
 * the port from the "port" property (8765 by default), points the app at it through
 * carmanager.server, keeps a location given on the command line or uses AppTest.START, and grants
 * the permissions. It then opens the welcome screen, taps through it, and builds the map screen
 * from the intent a second welcome launch starts. show and print walk each screen's view tree and
 * print its visible texts and the map's centre, zoom and markers.
 */
package com.solnevan.carmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.solnevan.carmanager.activity.NewMapMainActivity;
import com.solnevan.carmanager.activity.NewWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's start (README): runs the backend stand-in, then the app from its launcher activity, as a
 * user who allows the permissions, and prints what each screen shows. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        StubServer server = StubServer.start(Integer.getInteger("port", 8765));
        System.setProperty("carmanager.server", server.base());
        if (System.getProperty("baidu.location") == null) System.setProperty("baidu.location", AppTest.START);
        AppTest.grantAll(RuntimeEnvironment.getApplication());
        try {
            Activity welcome = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
            // Lets the requests answer before the screen is printed.
            AppTest.settle();
            show(welcome);
            welcome.findViewById(R.id.tv_goin).performClick();
            // a later launch goes straight to the map
            Activity again = Robolectric.buildActivity(NewWelcomeActivity.class).setup().get();
            // The intent the second welcome started; building the map from it passes its extras
            // along.
            Intent it = shadowOf(again).getNextStartedActivity();
            Activity map = Robolectric.buildActivity(NewMapMainActivity.class, it).setup().get();
            // Ten rounds give the map's requests time to answer and draw markers.
            for (int i = 0; i < 10; i++) AppTest.settle();
            show(map);
        } finally {
            // In finally so the server stops even when a step throws.
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static String markers(BaiduMap map) {
        StringBuilder sb = new StringBuilder();
        for (Marker marker : AppTest.markers(map)) {
            LatLng at = marker.getPosition();
            // Five decimals per coordinate.
            sb.append(String.format(" (%.5f,%.5f)", at.latitude, at.longitude));
        }
        return sb.toString();
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof MapView) {
            BaiduMap map = ((MapView) v).getMap();
            LatLng target = map.getMapStatus().target;
            System.out.println(indent + "[map] centre " + target.latitude + "," + target.longitude + " zoom "
                    + map.getMapStatus().zoom + ", markers: " + markers(map));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }
}
