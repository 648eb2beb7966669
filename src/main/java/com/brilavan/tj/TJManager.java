/*
 * Records tracking events as info log lines under TAG, through one lazily created instance.
 */
package com.brilavan.tj;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

public class TJManager {

    public static final String TAG = "TJManager";
    public static TJManager instance;

    public static TJManager getInstance() {
        if (instance == null) {
            instance = new TJManager();
        }
        return instance;
    }

    /**
     * Records a tracking event: its name and params go to the log under TAG.
     */
    public void event(Context context, String eventName, HashMap<String, String> params) {
        // The params print in HashMap's toString form, for example "splash_track {agent=kuaishou,
        // code=6000003100, status=LOADSUCC}".
        LogUtil.i(TAG, eventName + " " + params);
    }
}
