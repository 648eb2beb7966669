/*
 * Stand-in for the Kuaishou ad SDK, which is not served on Maven Central: only the members this
 * project calls, doing what a plain stand-in can (see README).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The splash view starts once it is attached to a window and ends after COUNTDOWN_MS; a click on
 * it is a click, a click on its skip label a skip. An ad attached more than EXPIRE_MS after its
 * load has expired and answers onAdShowError.
 */
public class KsSplashScreenAd extends KsAd {

    static final long COUNTDOWN_MS = 5000;
    static final long EXPIRE_MS = 30 * 60 * 1000;
    public static final int ERROR_EXPIRED = 40010;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    private final long loadedAt = SystemClock.elapsedRealtime();

    KsSplashScreenAd(long posId) {
        super(posId);
    }

    /**
     * Builds a plain coloured frame with a skip label and no ad creative, and never calls the
     * download-tips callbacks, unlike the SDK.
     */
    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        final FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF1E2A5A);
        final TextView skip = new TextView(context);
        skip.setText("跳过 Skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0xFF000000);
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                listener.onAdShowEnd();
            }
        };
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - loadedAt > EXPIRE_MS) {
                    listener.onAdShowError(ERROR_EXPIRED, "ad expired");
                    return;
                }
                listener.onAdShowStart();
                handler.postDelayed(end, COUNTDOWN_MS);
            }
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(end);
                listener.onSkippedAd();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(start);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(start);
                handler.removeCallbacks(end);
            }
        });
        return view;
    }
}
