/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

public class SdkConfig {

    final String appId;

    SdkConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(appId);
        }
    }
}
