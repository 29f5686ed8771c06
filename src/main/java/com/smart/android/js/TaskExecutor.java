package com.smart.android.js;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class TaskExecutor {

    private static Handler sMainHandler;

    public static synchronized void scheduleTaskOnUiThread(long delay, Runnable task) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.postDelayed(task, delay);
    }
}
