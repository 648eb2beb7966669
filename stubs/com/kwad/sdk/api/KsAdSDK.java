/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

public class KsAdSDK {

    static final String TAG = "KsAdSDK";
    static String appId;

    /**
     * Ignores the context, which the Kuaishou SDK needs to set itself up.
     */
    public static void init(Context context, SdkConfig config) {
        appId = config.appId;
        Log.i(TAG, "init appId = " + appId);
    }

    /**
     * Loads answer onError until init has been called with an app id.
     */
    public static boolean isInited() {
        return appId != null && !appId.isEmpty();
    }

    public static KsLoadManager getLoadManager() {
        return new KsLoadManager();
    }
}
