/*
 * Writes messages and exceptions to Android's debug log under the tag Jie.
 */
package com.evsafen.ui.util;

import android.util.Log;

/**
 * Debug log.
 */
public class JiePrint {

    private static final String TAG = "Jie";

    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(Exception e) {
        Log.d(TAG, "exception", e);
    }
}
