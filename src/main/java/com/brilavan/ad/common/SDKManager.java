/*
 * A lazily made singleton that the host points at its activity with init. getLayout hands ads a
 * full-size FrameLayout over that activity's content, made the first time a name is asked for and
 * the same one after. Layers stay mapped by name until the next init, which forgets them without
 * removing their views from the old activity.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The ad SDK's hold on the host: its current activity, and named layers over that activity's
 * content that ads are put into.
 */
public class SDKManager {

    public static SDKManager instance;
    public Activity currentActivity;
    public HashMap<String, ViewGroup> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * The host calls this with the activity ads show over; layers made for an earlier activity are
     * dropped.
     */
    public void init(Activity activity) {
        currentActivity = activity;
        layouts.clear();
    }

    public Application getApplication() {
        return currentActivity.getApplication();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The layer of that name over the current activity's content, made on first use.
     */
    public ViewGroup getLayout(String name) {
        ViewGroup layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(currentActivity);
            // Each new layer goes through addContentView, so it sits above earlier layers and ad
            // views.
            currentActivity.addContentView(layout, new ViewGroup.LayoutParams(-1, -1));
            layouts.put(name, layout);
        }
        return layout;
    }
}
