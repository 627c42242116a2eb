/*
 * Finds a view by id in an activity or under a view and casts it to whatever type the caller
 * assigns. A wrong type fails with ClassCastException at that assignment.
 */
package com.solnevan.carmanager.common;

import android.app.Activity;
import android.view.View;

/**
 * findViewById 的简写，返回值不用强转
 */
public class V {

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View view, int id) {
        return (T) view.findViewById(id);
    }
}
