/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {

    /** The price that won against the ad. */
    public int winEcpm;
}
