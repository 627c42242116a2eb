// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso). There is no Weibo app here:
// authorize answers at once, on the main thread, with a local stand-in identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final String STAND_IN_TOKEN = "wb-standin-access-token";
    private static final String EXPIRES_IN_SECONDS = "157679999";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", STAND_IN_TOKEN);
        values.putString("expires_in", EXPIRES_IN_SECONDS);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** Takes the result of a Weibo sign-in screen; the stand-in starts none, so there is never one to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
