// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice). There is no push server
// here, so starting the push service does nothing more.
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushManager {
    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
