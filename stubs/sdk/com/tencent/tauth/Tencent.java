// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth). There is no QQ app here: login answers at
// once, on the main thread, with a local stand-in identity (openid, access_token, expires_in), and the
// session lasts until it expires or logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String STAND_IN_OPENID = "qq-standin-openid";
    private static final String STAND_IN_TOKEN = "qq-standin-access-token";
    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long expiresAt;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", STAND_IN_OPENID);
            response.put("access_token", STAND_IN_TOKEN);
            response.put("expires_in", EXPIRES_IN_SECONDS);
        } catch (JSONException e) {
            Log.e("Tencent", e.toString());
        }
        expiresAt = System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        expiresAt = 0;
    }

    /** Takes the result of a QQ login screen; the stand-in starts none, so there is never one to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
