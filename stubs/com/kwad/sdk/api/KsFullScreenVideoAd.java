/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd extends KsVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    /**
     * The page has no skip control and never fails, so onSkippedVideo and onVideoPlayError are
     * never called, unlike the SDK.
     */
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId) {
        super(posId);
    }

    /**
     * An ad can be shown once.
     */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        play(activity, config);
    }

    @Override
    void clicked() {
        listener.onAdClicked();
    }

    @Override
    void playStart() {
        listener.onVideoPlayStart();
    }

    @Override
    void playEnd() {
        listener.onVideoPlayEnd();
    }

    @Override
    void dismissed() {
        listener.onPageDismiss();
    }
}
