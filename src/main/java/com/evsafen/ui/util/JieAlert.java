package com.evsafen.ui.util;

import android.app.AlertDialog;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * Dialogs on the current activity.
 */
public class JieAlert {

    private static boolean hasText(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Up to two buttons: button0 reports 0 and button1 reports 1. A null or empty label means
     * no such button. The dialog can only be closed by a button.
     */
    public static void show(String title, String message, String button0, String button1, JieCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(JieActivity.currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (hasText(button0)) {
            builder.setNegativeButton(button0, (dialog, which) -> callback.onComplete(0));
        }
        if (hasText(button1)) {
            builder.setPositiveButton(button1, (dialog, which) -> callback.onComplete(1));
        }
        builder.show();
    }

    /** 取消 reports 0, 確定 reports 1. */
    public static void showConfirm(String title, String message, JieCallback callback) {
        show(title, message, "取消", "確定", callback);
    }

    /** Reports the index of the item picked, or -1 when the list is dismissed. */
    public static void showItems(String title, String[] items, JieCallback callback) {
        new AlertDialog.Builder(JieActivity.currentActivity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> callback.onComplete(which))
                .setOnCancelListener(dialog -> callback.onComplete(-1))
                .show();
    }
}
