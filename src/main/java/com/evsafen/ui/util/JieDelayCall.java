package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieCallback;

public class JieDelayCall {

    /**
     * Calls back once on the main thread after the given seconds.
     */
    public static void delay(double seconds, JieCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback::onComplete, (long) (seconds * 1000));
    }
}
