/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * What the stand-in's ads share. An ad's eCPM is the last four digits of its position id.
 */
abstract class KsAd {

    final long posId;
    final int ecpm;
    final Handler handler = new Handler(Looper.getMainLooper());

    KsAd(long posId) {
        this.posId = posId;
        this.ecpm = (int) (posId % 10000);
    }

    public int getECPM() {
        return ecpm;
    }

    /**
     * This and reportAdExposureFailed only log, while the Kuaishou SDK sends these prices to its
     * server.
     */
    public void setBidEcpm(int bidEcpm) {
        Log.i(KsAdSDK.TAG, "setBidEcpm posId = " + posId + " bidEcpm = " + bidEcpm);
    }

    public void reportAdExposureFailed(int type, AdExposureFailedReason reason) {
        Log.i(KsAdSDK.TAG, "reportAdExposureFailed posId = " + posId + " type = " + type + " winEcpm = " + reason.winEcpm);
    }
}
