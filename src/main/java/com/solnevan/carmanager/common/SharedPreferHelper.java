/*
 * Wraps one private preferences file chosen by name. Every read falls back to a fixed default, and
 * every write commits synchronously.
 */
package com.solnevan.carmanager.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写
 */
public class SharedPreferHelper {

    private SharedPreferences sp;

    public SharedPreferHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null, so it cannot be told apart from a
        // stored empty string.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit blocks the calling thread until the value is written; each put opens its own
        // editor.
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
