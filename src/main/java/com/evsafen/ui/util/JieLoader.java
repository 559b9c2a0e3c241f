package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: making the loader starts load() off the main thread, then complete() runs on
 * the main thread. The start is posted to the main thread so that a subclass's field
 * initialisers have run before load() does.
 */
public abstract class JieLoader {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    public JieLoader() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> executor.execute(() -> {
            try {
                load();
            } finally {
                mainHandler.post(this::complete);
            }
        }));
    }

    public abstract void load();

    public abstract void complete();
}
