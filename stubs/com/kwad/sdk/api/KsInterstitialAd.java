/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsInterstitialAd extends KsVideoAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }

    /**
     * The page has no skip control and never fails, so onSkippedAd and onVideoPlayError are never
     * called, unlike the SDK.
     */
    private AdInteractionListener listener;

    KsInterstitialAd(long posId) {
        super(posId);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        play(activity, config);
    }

    @Override
    void shown() {
        listener.onAdShow();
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
        listener.onAdClosed();
        listener.onPageDismiss();
    }
}
