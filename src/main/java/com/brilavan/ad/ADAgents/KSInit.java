/*
 * Starts the Kuaishou ad SDK with the host's app id, logging the id under KuaiShouAdapter.TAG.
 * Example calls it once, before any agent loads.
 */
package com.brilavan.ad.ADAgents;

import android.content.Context;

import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.core.common.utils.LogUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

public class KSInit {

    /**
     * Initialises the Kuaishou ad SDK with the app's id.
     */
    public static void initKsSDK(Context context, String appId) {
        LogUtil.i(KuaiShouAdapter.TAG, "KSInit initKsSDK appId = " + appId);
        KsAdSDK.init(context, new SdkConfig.Builder().appId(appId).build());
    }
}
