/*
 * Shows a confirm dialog at once and returns it already showing. The cancel button closes it,
 * while the confirm button only runs the supplied listener.
 */
package com.solnevan.carmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/**
 * 确认对话框
 */
public class DialogUtil {

    /**
     * 显示一个带“取消”“确定”的对话框；点“确定”调用 onConfirm（由它决定是否关闭对话框）
     */
    public static Dialog getOperateConfirmDialg(Activity activity, String message,
                                                View.OnClickListener onConfirm) {
        // Both buttons get null listeners here; the negative button still closes the dialog
        // through AlertDialog's default handling.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // 按钮在 show 之后才存在；替换掉默认会自动关闭对话框的点击处理
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onConfirm);
        return dialog;
    }
}
