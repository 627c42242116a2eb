/*
 * Reports the active network's ConnectivityManager type, or -1 when there is none.
 */
package com.solnevan.carmanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class NetworkUtil {

    /**
     * -1：没有网络；否则为 ConnectivityManager 的网络类型（0 移动网络，1 wifi）
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Other types such as ethernet or VPN are returned as their own constants.
        return info.getType();
    }
}
