/*
 * Loads and shows interstitial ads from the KsAdSDK for ADParam requests. loadIntersitial requests
 * one ad for the param's code, keeps the first returned ad in interstitialAds under the param id,
 * and reports the load status back to the param. For bidding params it reports the eCPM and then
 * waits for the win or loss callback. openIntersitial takes the stored ad out of the map, wires
 * its interaction events to the param and shows it in the container's activity. clearTimeOutAd
 * discards an ad that was never opened, and one exposureFailedReason object is reused for every
 * loss report.
 */
package com.brilavan.ad.ADAgents;

import android.util.SparseArray;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.util.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

public class KSPlaqueAgent {

    /**
     * Ads waiting to be shown, keyed by ADParam id. A put for an id that already has an ad
     * replaces it, and open, clear and the bidding loss all remove the entry.
     */
    public SparseArray<KsInterstitialAd> interstitialAds = new SparseArray<>();
    public KsInterstitialAd mKsInterstitialAd;
    /**
     * Shared by clearTimeOutAd and the bidding onFail callback, which overwrite winEcpm before
     * each report instead of allocating a new reason.
     */
    public AdExposureFailedReason exposureFailedReason;

    public KSPlaqueAgent(){
        // The field has no initializer, so this check always passes and every agent starts with
        // its own reason object.
        if (exposureFailedReason == null) {
            exposureFailedReason = new AdExposureFailedReason();
        }
    }

    /**
     * 清楚超时广告
     */
    public void clearTimeOutAd(final ADParam param){
        // Drops the stored ad for this id. A bidding param whose ad is still stored first reports a
        // loss with reason 2, at the price getLossNotice derives from the ad's own eCPM.
        KsInterstitialAd ksInterstitialAd= interstitialAds.get(param.getId());
        if(param.isBidding() && ksInterstitialAd != null) {
            exposureFailedReason.winEcpm = CommonUtils.getLossNotice(ksInterstitialAd.getECPM());
            ksInterstitialAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        interstitialAds.remove(param.getId());
    }

    /**
     * 加载插屏视频广告
     */
    public void loadIntersitial(final ADParam param) {
        mKsInterstitialAd = null;
        // The code is parsed as the numeric position id without trimming, so a code with spaces or
        // letters throws NumberFormatException before any request is made.
        long posId = Long.parseLong(param.getCode());
        KsScene scene = new KsScene.Builder(posId)
                .build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener(){

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.e(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    Intersitial video load fail,errorCode="+errorCode+"errorMsg="+errorMsg);
                // The SDK's numeric error code is passed on as its decimal string, together with
                // the SDK message.
                param.setStatusLoadFail(errorCode+"",errorMsg);
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                AdTemplate.tjEvent(param.getCode());
                // onDataLoaded is reported before the list is checked, so it also fires when the
                // SDK returns an empty list and the load then fails.
                param.onDataLoaded();
                if(list!=null && list.size() > 0) {
                    // Only the first ad is kept; any further ads in the list are ignored.
                    final KsInterstitialAd interstitialAd = list.get(0);
                    interstitialAds.put(param.getId(), interstitialAd);
                    if (param.isBidding()) {
                        // For bidding, success is not reported yet. The param gets the eCPM
                        // through biddingLoaded and later calls either onWin, which sets success,
                        // or onFail, which reports the loss and removes the stored ad so it cannot
                        // be opened.
                        param.setBiddingResult(new ADParam.BiddingResult() {
                            @Override
                            public void onFail() {
                                // list.get(0) is the same ad that was put into interstitialAds, so
                                // the loss is reported at the getLossNotice price of its own eCPM
                                // with code 2.
                                exposureFailedReason.winEcpm = CommonUtils.getLossNotice(list.get(0).getECPM());
                                list.get(0).reportAdExposureFailed(2, exposureFailedReason);
                                interstitialAds.remove(param.getId());
                                LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video  onFail ");
                            }

                            @Override
                            public void onWin() {
                                LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video  onWin ");
                                param.setStatusLoadSuccess();
                            }
                        });
                        param.biddingLoaded(interstitialAd.getECPM());
                    } else
                        param.setStatusLoadSuccess();

                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    Intersitial load success");
                }else{
                    // A null or empty list is a load failure with an empty error code.
                    param.setStatusLoadFail("","Ad data is null");
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
                LogUtil.e(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    Intersitial video  onRequestResult "+adNumber);
            }
        });
    }
    /**
     * 显示插屏视频广告
     */
    public void openIntersitial(final ADParam param, ADContainer adContainer) {
        // The ad is removed before any checks, so each loaded ad can be opened at most once, and a
        // failed open needs a fresh load.
        final KsInterstitialAd ksInterstitialAd = interstitialAds.get(param.getId());
        interstitialAds.remove(param.getId());

        final KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .build();

        if (ksInterstitialAd != null) {
            // A bidding winner is told the settlement price that CommonUtils.getSecondWinNotice
            // derives from its own eCPM, before it is shown.
            if(param.isBidding())
                ksInterstitialAd.setBidEcpm(CommonUtils.getSecondWinNotice(ksInterstitialAd.getECPM()));
            ksInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd video click");
                    param.onClicked();
                }
                @Override
                public void onAdClosed() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd video closed");
                }

                @Override
                public void onAdShow() {
                    param.onADShow();
                }

                @Override
                public void onPageDismiss() {
                    // The open counts as a success only when the ad page is dismissed, followed by
                    // the closed status; onAdClosed only logs.
                    param.openSuccess();
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd onPageDismiss");
                    param.setStatusClosed();
                }

                @Override
                public void onSkippedAd() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd Skip");
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd play end");
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    Full screen video play error,errorCode="+errorCode+",extra"+extra);
                    // A play error reports openFail with the error code and extra value as
                    // strings; this can happen after onAdShow has already fired.
                    param.openFail(errorCode+"",extra+"");
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    ksInterstitialAd play Start");
                }
            });
            // With no activity the ad is not shown and the open fails; it has already been removed
            // from the map.
            if(adContainer!=null&&adContainer.getActivity()!=null) {
                ksInterstitialAd.showInterstitialAd(adContainer.getActivity(), config);
            }
            else {
                LogUtil.i(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    container is null");
                param.openFail("","container is null");
            }
        } else {
            LogUtil.e(KuaiShouAdapter.TAG,"KsInterstitialAdAgent    Video is null or is not enable");
            param.openFail("","Video is null or is not enable");
        }
    }
}
