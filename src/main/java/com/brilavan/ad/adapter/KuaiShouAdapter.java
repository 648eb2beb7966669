/*
 * Holds only the log tag that the Kuaishou ad code, such as KSInit, logs under.
 */
package com.brilavan.ad.adapter;

public class KuaiShouAdapter {

    public static final String TAG = "KuaiShouAdapter";
}
