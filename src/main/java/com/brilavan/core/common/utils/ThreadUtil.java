/*
 * Runs the task at once when called on the main thread, and otherwise posts it to the main looper.
 * A caller off the main thread can't assume the task has run when this returns.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
