/*
 * Passes error and debug messages with their tag straight to Android's Log.
 */
package com.solnevan.carmanager.common;

import android.util.Log;

/**
 * 日志
 */
public class YLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
