/*
 * Loads and shows splash ads from the KsAdSDK through one shared instance returned by getInstance.
 * Two paths lead to addView. In the ADParam path, loadSplash stores an ad in splashAds under the
 * param id and openSplash(param, container) removes and shows it. The standalone
 * openSplash(codeId, appId, appKey) initialises the SDK, loads an ad and shows it at once with no
 * param. addView builds the splash view, routes its events to the param or, with no param, to
 * ADParam.splashTrack tagged with adCode, and places the view in the given container or in an
 * inflated full-screen layout. removeSplash undoes that placement.
 */
package com.brilavan.ad.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ad.kuaishou.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.util.CommonUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

public class KSSpalshAgent {

    /**
     * Splash ads loaded through loadSplash and not yet opened or cleared, keyed by ADParam id.
     */
    public SparseArray<KsSplashScreenAd> splashAds = new SparseArray<>();
    /**
     * Only set when addView has no container; removeSplash detaches it and resets it to null.
     */
    public FrameLayout splashContainer;
    public FrameLayout fragmentContainer;
    public static View splashView;
    public static ADParam splashParam;
    /**
     * Set by the standalone openSplash and used to tag splashTrack events whenever the splash has
     * no param.
     */
    public static String adCode;
    public static KSSpalshAgent instance;
    public static AdExposureFailedReason exposureFailedReason;

    /**
     * Lazily creates the shared instance on first call. The static reason object is also created
     * here, and clearTimeOutAd and the bidding onFail both write into it.
     */
    public static KSSpalshAgent getInstance(){
        if(instance == null){
            instance = new KSSpalshAgent();
        }
        if (exposureFailedReason == null) {
            exposureFailedReason = new AdExposureFailedReason();
        }
        return instance;
    }

    /**
     * The end, skip and error callbacks of the splash view all come through here to take it off
     * the screen.
     */
    private void dismissSplash(){
        removeSplash();
    }

    /**
     * Every call overwrites the static splashView and splashParam, so removeSplash only ever
     * removes the most recent splash view.
     */
    public void addView(final ADParam adParam, ADContainer adContainer, KsSplashScreenAd data){
        splashParam = adParam;
        // The view is built with the application context. Each callback captures adParam, so
        // events go to the param that opened this splash even if splashParam changes later.
        splashView = data.getView(SDKManager.getInstance().getApplication(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.i(KuaiShouAdapter.TAG, "KSSplash  onAdClicked");
                if (adParam != null)
                    adParam.onClicked();
                else {
                    ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.CLICKED, adCode);
                }
            }

            @Override
            public void onAdShowEnd() {
                Log.i(KuaiShouAdapter.TAG, "KSSplash  onAdShowEnd");
                // With a param, the natural end counts as a successful open followed by the closed
                // status; without one, only a CLOSE event is tracked.
                if (adParam != null) {
                    adParam.openSuccess();
                    adParam.setStatusClosed();
                } else {
                    ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.CLOSE, adCode);
                }
                dismissSplash();
            }

            @Override
            public void onAdShowError(int code, String msg) {
                Log.i(KuaiShouAdapter.TAG, "KSSplash  开屏⼴onAdShowError " + code + " extra " + msg);
                // With no param, an error is not tracked at all; in both cases the splash is
                // removed.
                if (adParam != null)
                    adParam.openFail(code + "", msg);
                dismissSplash();
            }

            @Override
            public void onAdShowStart() {
                Log.i(KuaiShouAdapter.TAG, "KSSplash  onAdShowStart");
                if (adParam != null)
                    adParam.onADShow();
                else {
                    ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.SHOW, adCode);
                }
            }

            @Override
            public void onSkippedAd() {
                Log.i(KuaiShouAdapter.TAG, "KSSplash onSkippedAd");
                // With a param, a skip is treated like the natural end; with no param, nothing is
                // tracked for it.
                if (adParam != null) {
                    adParam.openSuccess();
                    adParam.setStatusClosed();
                }
                dismissSplash();
            }

            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }
        });
        // A caller-supplied container receives the view under the "splash" key. Otherwise a layout
        // is inflated from the current activity and added to SDKManager's "splash" layout, filling
        // it in both directions.
        if (adContainer != null) {
            adContainer.addADView(splashView, "splash");
        } else {
            splashContainer = (FrameLayout) View.inflate(SDKManager.getInstance().getCurrentActivity(), R.layout.kuaishou_splash_container, null);
            SDKManager.getInstance().getLayout("splash").addView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fragmentContainer = splashContainer.findViewById(R.id.splash_fragment_container);
            if (fragmentContainer != null) {
                fragmentContainer.addView(splashView);
            }
            fragmentContainer.setVisibility(View.VISIBLE);

            // Registering a listener makes the container clickable, so taps that miss the splash
            // view are consumed here instead of reaching views underneath.
            fragmentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            splashContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清楚超时广告
     */
    public void clearTimeOutAd(ADParam param) {
        // Drops the stored splash for this id. A bidding param whose splash is still stored first
        // reports a loss with reason 2 at the getLossNotice price.
        KsSplashScreenAd ksSplashScreenAd = splashAds.get(param.getId());
        if(param.isBidding() && ksSplashScreenAd != null) {
            exposureFailedReason.winEcpm = CommonUtils.getLossNotice(ksSplashScreenAd.getECPM());
            ksSplashScreenAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        splashAds.remove(param.getId());
    }

    /**
     * 加载开屏广告
     */
    public void loadSplash(final ADParam param) {
        // The trimmed code is parsed as the position id; a non-numeric code throws
        // NumberFormatException before the request.
        KsScene scene = new KsScene.Builder(Long.parseLong(param.getCode().trim()))
                .build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash load failed;errorCode=" + errorCode + ",errorMsg=" + msg);
                param.setStatusLoadFail(errorCode + "", msg);
            }

            @Override
            public void onRequestResult(int adNumber) {
                LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash onRequestResult  " + adNumber);
            }

            @Override
            public void onSplashScreenAdLoad(@Nullable final KsSplashScreenAd ksSplashScreenAd) {
                AdTemplate.tjEvent(param.getCode());
                // Reported before the null check, so it also fires when the SDK delivers no ad.
                param.onDataLoaded();
                if (ksSplashScreenAd != null) {
                    LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash load success" + ksSplashScreenAd.getECPM());
                    splashAds.put(param.getId(), ksSplashScreenAd);
                    // For bidding, load success is deferred to onWin. onFail reports the loss at
                    // the getLossNotice price of the ad's eCPM with code 2 and drops the stored
                    // ad.
                    if (param.isBidding()) {
                        param.setBiddingResult(new ADParam.BiddingResult() {
                            @Override
                            public void onFail() {
                                LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash load bid onFail");
                                exposureFailedReason.winEcpm = CommonUtils.getLossNotice(ksSplashScreenAd.getECPM());
                                ksSplashScreenAd.reportAdExposureFailed(2, exposureFailedReason);
                                splashAds.remove(param.getId());
                            }

                            @Override
                            public void onWin() {
                                LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash load bid onWin");
                                param.setStatusLoadSuccess();
                            }
                        });
                        param.biddingLoaded(ksSplashScreenAd.getECPM());
                    } else {
                        param.setStatusLoadSuccess();
                    }
                } else {
                    LogUtil.i(KuaiShouAdapter.TAG, "KSAgent " + "    Splash loaded,but is null");
                    param.setStatusLoadFail("", "ksSplashScreenAd is null");
                }
            }
        });
    }

    /**
     * 展示开屏广告
     */
    public void openSplash(final ADParam param, ADContainer adContainer) {
        KsSplashScreenAd ksSplashScreenAd = splashAds.get(param.getId());
        // The ad is removed before it is shown, so each loaded splash can be opened only once.
        splashAds.remove(param.getId());
        if (ksSplashScreenAd != null) {
            if (param.isBidding())
                ksSplashScreenAd.setBidEcpm(CommonUtils.getSecondWinNotice(ksSplashScreenAd.getECPM()));
            getInstance().addView(param, adContainer, ksSplashScreenAd);
        } else {
            param.openFail("", "ksSplashScreenAd is null");
        }

    }

    public void removeSplash() {
        // The inflated layout exists only on the no-container path; here it is detached from its
        // parent and forgotten. The splash view itself is then passed to UIConmentUtil.removeView
        // on both paths.
        if (splashContainer != null) {
            ViewGroup parent = (ViewGroup) splashContainer.getParent();
            if (parent != null) {
                parent.removeView(splashContainer);
            }
            splashContainer = null;
        }
        UIConmentUtil.removeView(splashView);
    }

    /**
     * 打开开屏界面
     *
     * @param codeId 广告id
     * @param appId  appid
     * @param appKey appkey, only logged
     */
    public void openSplash(final String codeId, String appId, String appKey) {

        Log.i(KuaiShouAdapter.TAG, "KSSpalsh   openSplash - id = " + codeId + " appId = " + appId + "  appKey = " + appKey);
        // A null code or app id ends the call with only a log line; nothing is tracked.
        if (codeId == null || appId == null) {
            Log.i(KuaiShouAdapter.TAG, "KSSpalsh   appId or code is null");
            return;
        }

        Log.i(KuaiShouAdapter.TAG, "KSSpalsh   Start load Splash");
        // Stored before loading, so the splashTrack calls in this listener and in addView's
        // callbacks carry this code.
        adCode = codeId;

        // On this path the SDK is initialised with appId before the request is made.
        KSInit.initKsSDK(SDKManager.getInstance().getApplication(), appId);

        // Unlike loadSplash, this path parses the code without trimming, so surrounding spaces
        // throw NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(codeId))
                .build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                Log.i(KuaiShouAdapter.TAG, "KSSpalsh   Splash load failed;errorCode=" + errorCode + ",errorMsg=" + msg);
                ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.LOADFAIL, adCode);
            }

            @Override
            public void onRequestResult(int adNumber) {
                Log.i(KuaiShouAdapter.TAG, "KSSpalsh   Splash onRequestResult " + adNumber);
            }

            @Override
            public void onSplashScreenAdLoad(final KsSplashScreenAd ksSplashScreenAd) {
                if (ksSplashScreenAd != null) {
                    // The splash is shown as soon as it loads, with no param and no container, so
                    // it goes into the inflated layout and its events go to splashTrack. LOADSUCC
                    // is tracked after the view has been added.
                    KSSpalshAgent.this.addView(null, null, ksSplashScreenAd);
                    ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.LOADSUCC, adCode);
                } else {
                    Log.i(KuaiShouAdapter.TAG, "KSSpalsh   Splash loaded,but is not ready");
                    ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.LOADFAIL, adCode);
                }
            }
        });
    }
}
