/*
 * Builds a loading dialog entirely in code: a white horizontal row holding a spinner and a label.
 * The padding is 16dp converted to pixels. The dialog is returned unshown, so callers show and
 * dismiss it themselves around each request.
 */
package com.solnevan.carmanager.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时的加载对话框
 */
public class DialogUtil {

    public static Dialog getLoadingDialg(Activity activity) {
        // Converts dp to pixels by screen density; at density 2.0 this gives 32 pixels, and the
        // fraction is truncated by the int cast.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(activity));
        TextView tv = new TextView(activity);
        tv.setText("加载中...");
        tv.setPadding(padding, 0, 0, 0);
        layout.addView(tv);

        Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A touch outside does not close it, but the back key still can, since setCancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
