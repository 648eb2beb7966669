/*
 * Keeps the host activity an ad shows in. addADView logs the slot and adds the ad's view over
 * everything already in that activity's content.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.common.utils.LogUtil;

/**
 * The activity an ad is shown in.
 */
public class ADContainer {

    public Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Puts the ad's view over the activity's content, filling it.
     */
    public void addADView(View view, String slot) {
        LogUtil.i("ADContainer", "addADView slot = " + slot);
        // -1 is MATCH_PARENT for width and height, and addContentView stacks the view above the
        // earlier children.
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }
}
