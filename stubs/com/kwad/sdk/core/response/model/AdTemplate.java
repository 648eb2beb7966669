/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.core.response.model;

import android.util.Log;

public class AdTemplate {

    public static void tjEvent(String posCode) {
        Log.i("KsAdSDK", "tjEvent posCode = " + posCode);
    }
}
