/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

public class KsScene {

    final long posId;
    /**
     * Kept but never read in this stub, while the SDK lays the ad out by it.
     */
    final int screenOrientation;

    KsScene(long posId, int screenOrientation) {
        this.posId = posId;
        this.screenOrientation = screenOrientation;
    }

    public static class Builder {
        private final long posId;
        private int screenOrientation = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        /** 1 portrait, 2 landscape. */
        public Builder screenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public KsScene build() {
            return new KsScene(posId, screenOrientation);
        }
    }
}
