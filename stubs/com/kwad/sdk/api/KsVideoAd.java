/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * A shown video ad puts a page over the activity (a click on it is a click), starts playing at
 * once, ends after PLAY_MS and then dismisses its page; a page whose activity is finishing is
 * dismissed without playing on.
 */
abstract class KsVideoAd extends KsAd {

    static final long PLAY_MS = 5000;

    boolean shown;

    KsVideoAd(long posId) {
        super(posId);
    }

    void shown() {
    }

    abstract void clicked();

    abstract void playStart();

    abstract void playEnd();

    abstract void dismissed();

    void play(final Activity activity, KsVideoPlayConfig config) {
        // videoSoundEnable and showLandscape are only logged, where the SDK applies them to
        // playback; the page below shows no video.
        Log.i(KsAdSDK.TAG, "play posId = " + posId + " sound = " + config.videoSoundEnable + " landscape = " + config.showLandscape);
        shown = true;
        final View page = new View(activity);
        page.setBackgroundColor(0xFF1E2A5A);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked();
            }
        });
        activity.addContentView(page, new ViewGroup.LayoutParams(-1, -1));
        step(activity, page, 0, 0);
    }

    private void step(final Activity activity, final View page, final int step, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (step == 2 || activity.isFinishing()) {
                    ((ViewGroup) page.getParent()).removeView(page);
                    dismissed();
                } else if (step == 0) {
                    shown();
                    playStart();
                    step(activity, page, 1, PLAY_MS);
                } else {
                    playEnd();
                    step(activity, page, 2, 0);
                }
            }
        }, delay);
    }
}
