/*
 * Loads and shows full-screen video ads from the KsAdSDK, using the same load, bid, open and clear
 * pattern as the interstitial agent. loadInterstitial requests an ad in the orientation of the
 * current activity and stores the first result in fullScreenAds under the param id. Bidding params
 * report the eCPM and only become a success on the win callback. openInterstitial removes the
 * stored ad and shows it only if the SDK reports it enabled. It uses adShownFlags to decide at
 * page dismissal whether the open counts as success or failure, and one exposureFailedReason
 * object serves every loss report.
 */
package com.brilavan.ad.ADAgents;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.util.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

public class KSPlaqueVideoAgent {

    public SparseArray<KsFullScreenVideoAd> fullScreenAds = new SparseArray<>();
    /**
     * Per-id flag: openInterstitial sets it to false, onVideoPlayStart sets it to true, and
     * onPageDismiss reads it and then clears it.
     */
    public SparseArray<Boolean> adShownFlags = new SparseArray<>();
    public AdExposureFailedReason exposureFailedReason;

    public KSPlaqueVideoAgent(){
        // Always true here, since the field has no initializer; each agent gets its own reason
        // object.
        if (exposureFailedReason == null) {
            exposureFailedReason = new AdExposureFailedReason();
        }
    }

    /**
     * 获取当前屏幕模式(横屏或竖屏)
     */
    private int getScreenOrientation(Activity activity) {
        // Landscape maps to 2 and every other orientation to 1. A null activity falls back to
        // SDKManager's current activity, and if that is also null the result is 1.
        if (activity != null) {
            Configuration configuration = activity.getResources().getConfiguration();
            int ori = configuration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                return 2;
            }
            return 1;
        }else {
            if(SDKManager.getInstance().getCurrentActivity() != null && SDKManager.getInstance().getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                return 2;
            }else {
                return 1;
            }
        }
    }

    /**
     * 清楚超时广告
     */
    public void clearTimeOutAd(final ADParam param) {
        KsFullScreenVideoAd ksFullScreenVideoAd = fullScreenAds.get(param.getId());
        if(param.isBidding() && ksFullScreenVideoAd != null) {
            exposureFailedReason.winEcpm = CommonUtils.getLossNotice(ksFullScreenVideoAd.getECPM());
            ksFullScreenVideoAd.reportAdExposureFailed(2, exposureFailedReason);
        }
        fullScreenAds.remove(param.getId());
    }

    /**
     * 加载插屏视频广告
     */
    public void loadInterstitial(final ADParam param){

        // Trimming lets a code like " 12345 " parse to 12345; any non-digit content still throws
        // NumberFormatException.
        long posId = Long.parseLong(param.getCode().trim());

        KsScene scene = new KsScene.Builder(posId)
                .screenOrientation(getScreenOrientation(null))
                .build();

        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener(){

            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video load fail,errorCode="+errorCode+"errorMsg="+msg);

                param.setStatusLoadFail(errorCode+"",msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable final List<KsFullScreenVideoAd> list) {
                AdTemplate.tjEvent(param.getCode());
                // Reported before the list is checked, so it also fires for an empty result.
                param.onDataLoaded();
                if(list != null && list.size() > 0) {
                    final KsFullScreenVideoAd ksFullScreenVideoAd = list.get(0);
                    fullScreenAds.put(param.getId(), ksFullScreenVideoAd);
                    if (param.isBidding()) {
                        // Bidding success waits for onWin. onFail reports the loss at the
                        // getLossNotice price of the ad's eCPM with code 2 and removes the ad, so
                        // openInterstitial will find nothing.
                        param.setBiddingResult(new ADParam.BiddingResult() {
                            @Override
                            public void onFail() {
                                exposureFailedReason.winEcpm = CommonUtils.getLossNotice(list.get(0).getECPM());
                                list.get(0).reportAdExposureFailed(2, exposureFailedReason);
                                fullScreenAds.remove(param.getId());
                                LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video  onFail ");
                            }

                            @Override
                            public void onWin() {
                                LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video  onWin ");
                                param.setStatusLoadSuccess();
                            }
                        });
                        param.biddingLoaded(ksFullScreenVideoAd.getECPM());
                    } else
                        param.setStatusLoadSuccess();
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video load success");
                }else{
                    param.setStatusLoadFail("","Ad data is null");
                    LogUtil.e(KuaiShouAdapter.TAG, "KSAgent " + "    Full screen video load fail,list return empty.");
                }
            }

            @Override
            public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {

            }
        });
    }
    /**
     * 显示插屏视频广告
     */
    public void openInterstitial(final ADParam param, ADContainer adContainer) {
        final KsFullScreenVideoAd ksFullScreenVideoAd = fullScreenAds.get(param.getId());
        // The flag is reset before the enable check, so an open that fails immediately still
        // leaves a false entry for this id.
        adShownFlags.put(param.getId(), false);
        // Removal happens whether or not the ad is usable, so one loaded ad serves at most one
        // open.
        fullScreenAds.remove(param.getId());
        // An ad that is stored but reported as not enabled fails the open exactly like a missing
        // ad.
        if (ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable()) {
            if (param.isBidding())
                ksFullScreenVideoAd.setBidEcpm(CommonUtils.getSecondWinNotice(ksFullScreenVideoAd.getECPM()));
            ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video click");
                    param.onClicked();
                }

                @Override
                public void onPageDismiss() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video closed");
                    // Dismissal decides the outcome. If playback started, the open succeeds;
                    // otherwise it fails with "ad is not show success". The closed status is set
                    // in both cases.
                    if (adShownFlags.get(param.getId()))
                        param.openSuccess();
                    else
                        param.openFail("","ad is not show success");
                    adShownFlags.remove(param.getId());
                    param.setStatusClosed();
                }

                @Override
                public void onSkippedVideo() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video ship");
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video play end");
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video play error,errorCode="+errorCode+",extra"+extra);
                    // This failure can be followed by a second report from onPageDismiss, which
                    // fires openSuccess or openFail depending on whether playback had started.
                    param.openFail(errorCode+"",extra+"");
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtil.i(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video play start");
                    // Playback start counts as the show event and sets the flag that onPageDismiss
                    // reads.
                    param.onADShow();
                    adShownFlags.put(param.getId(), true);
                }
            });
            final KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(true)
                    .showLandscape(getScreenOrientation(adContainer.getActivity())==2)
                    .build();
            ksFullScreenVideoAd.showFullScreenVideoAd(adContainer.getActivity(), config);
        } else {
            LogUtil.e(KuaiShouAdapter.TAG,"KSAgent "+"    Full screen video is null or is not enable");
            param.openFail("","Full screen video is null or is not enable");
        }
    }
    /**
     * Does nothing; closing is reported only through the onPageDismiss callback.
     */
    public void closeIntersitial(ADParam param){
    }
}
