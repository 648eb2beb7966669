/*
 * A lazily created singleton holding the application context. Utils reads every setting and device
 * id through it, so init must run before any of them. init stores the application context, not the
 * activity it is given, so the activity is not held.
 */
package com.brilavan.core.kinetic.api;

import android.content.Context;

public class CoreManager {

    public static CoreManager instance;
    public Context context;

    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * The host app calls this once at start, with its application context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
