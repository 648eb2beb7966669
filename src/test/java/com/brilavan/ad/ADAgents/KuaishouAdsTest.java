/*
 * Robolectric tests of the Kuaishou ad agents. Each test builds an ADParam, loads it through an
 * agent and lets pending main-looper work run with Host.idleFor. It then checks the param's status
 * and flags, the agent's ad maps, and the lines logged under the KsAdSDK and TJManager tags. setUp
 * starts a host activity and initialises the SDK before every test, so loads run against an
 * initialised SDK unless a test re-initialises it. The splash agent is reached through
 * getInstance, and its splashView is a static field that the tests read directly.
 */
package com.brilavan.ad.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADParam.Status;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.example.Host;
import com.brilavan.tj.TJManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KuaishouAdsTest {

    Activity activity;
    ADContainer container;

    @Before
    public void setUp() {
        // This is the activity whose views the ads are shown over and clicked in.
        activity = Host.start();
        // Every agent load depends on this call. loadBeforeInitFails repeats it with an empty id
        // to undo it.
        KSInit.initKsSDK(activity, "90010");
        // The openers are given this container. The splash tests pass null instead, which sends
        // the splash to the SDK's splash layer.
        container = new ADContainer(activity);
    }

    /**
     * The layout SDKManager keeps under "splash". The tests expect a splash opened without a
     * container to be added here and removed when it ends.
     */
    ViewGroup splashLayer() {
        return SDKManager.getInstance().getLayout("splash");
    }

    @Test
    public void interstitialLoadsOpensOnceAndClosesAfterClickAndPlay() {
        KSPlaqueAgent agent = new KSPlaqueAgent();
        ADParam param = new ADParam(1, "6000001234");
        agent.loadIntersitial(param);
        // Runs the posted load callback, so the status is set before it is checked.
        Host.idleFor(0);
        assertEquals(Status.LOAD_SUCCESS, param.getStatus());
        agent.openIntersitial(param, container);
        Host.idleFor(0);
        // After it is opened, the agent no longer holds the ad under id 1, so the same ad cannot
        // be shown twice.
        assertNull(agent.interstitialAds.get(1));
        assertTrue(param.shown);
        // Clicks the activity's top view, which the test expects to be the interstitial.
        Host.top(activity).performClick();
        assertTrue(param.clicked);
        // Six seconds let the ad run to its end, after which it counts as opened and CLOSED.
        Host.idleFor(6000);
        assertTrue(param.opened);
        assertEquals(Status.CLOSED, param.getStatus());
        // A second open finds no ad for id 1 and fails, because the first open consumed it.
        agent.openIntersitial(param, container);
        assertEquals(Status.OPEN_FAIL, param.getStatus());
    }

    @Test
    public void lostBidReportsLossAndOpenFails() {
        KSPlaqueAgent agent = new KSPlaqueAgent();
        // A bidding param with price 1000. The test expects this bid to lose: the load fails,
        // nothing is kept under id 2, and a loss is reported with winEcpm 880.
        ADParam param = new ADParam(2, "6000000800", true, 1000);
        agent.loadIntersitial(param);
        Host.idleFor(0);
        assertEquals(Status.LOAD_FAIL, param.getStatus());
        assertNull(agent.interstitialAds.get(2));
        assertTrue(Host.logs("KsAdSDK").contains("reportAdExposureFailed posId = 6000000800 type = 2 winEcpm = 880"));
        agent.openIntersitial(param, container);
        assertEquals(Status.OPEN_FAIL, param.getStatus());
        // The open fails with this message because no ad was kept for the lost bid.
        assertEquals("Video is null or is not enable", param.errorMsg);
    }

    @Test
    public void wonVideoPaysSecondPriceAndPlaysLandscapeLikeItsActivity() {
        // The landscape qualifier must be set before Host.start, so that the new activity and its
        // container are landscape; the test then expects the video to play with landscape = true.
        RuntimeEnvironment.setQualifiers("land");
        container = new ADContainer(Host.start());
        KSPlaqueVideoAgent agent = new KSPlaqueVideoAgent();
        // A bidding param with price 2000. The test expects the win to set bidEcpm 2250 on the ad.
        ADParam param = new ADParam(3, "6000002500", true, 2000);
        agent.loadInterstitial(param);
        Host.idleFor(0);
        assertEquals(Status.LOAD_SUCCESS, param.getStatus());
        agent.openInterstitial(param, container);
        Host.idleFor(6000);
        assertTrue(Host.logs("KsAdSDK").contains("setBidEcpm posId = 6000002500 bidEcpm = 2250"));
        assertTrue(Host.logs("KsAdSDK").contains("play posId = 6000002500 sound = true landscape = true"));
        assertTrue(param.opened);
        assertEquals(Status.CLOSED, param.getStatus());
    }

    @Test
    public void videoDismissedBeforePlayStartFailsOpen() {
        KSPlaqueVideoAgent agent = new KSPlaqueVideoAgent();
        // A plain, non-bidding load.
        ADParam param = new ADParam(3, "6000002500");
        agent.loadInterstitial(param);
        Host.idleFor(0);
        agent.openInterstitial(param, container);
        // Finishing the activity before play starts must fail the open: opened stays false, the
        // error is set, and the shown flag for id 3 is dropped.
        activity.finish();
        Host.idleFor(6000);
        assertFalse(param.opened);
        assertEquals("ad is not show success", param.errorMsg);
        assertNull(agent.adShownFlags.get(3));
    }

    @Test
    public void clearTimeOutAdDropsBiddingAdAndReportsLoss() {
        KSPlaqueVideoAgent agent = new KSPlaqueVideoAgent();
        // A bid of 100 that has loaded. clearTimeOutAd must drop the ad under id 5 and report a
        // loss with winEcpm 2750.
        ADParam param = new ADParam(5, "6000002500", true, 100);
        agent.loadInterstitial(param);
        Host.idleFor(0);
        agent.clearTimeOutAd(param);
        assertNull(agent.fullScreenAds.get(5));
        assertTrue(Host.logs("KsAdSDK").contains("reportAdExposureFailed posId = 6000002500 type = 2 winEcpm = 2750"));
    }

    @Test
    public void clearTimeOutAdAfterLostBidReportsNoSecondLoss() {
        // The same lost bid as in lostBidReportsLossAndOpenFails, loaded this time through the
        // splash agent.
        ADParam lost = new ADParam(10, "6000000800", true, 1000);
        KSSpalshAgent.getInstance().loadSplash(lost);
        Host.idleFor(0);
        KSSpalshAgent.getInstance().clearTimeOutAd(lost);
        new KSPlaqueAgent().clearTimeOutAd(lost);
        new KSPlaqueVideoAgent().clearTimeOutAd(lost);
        // Clearing through all three agents after a lost bid must not repeat the loss report: the
        // line appears exactly once, from the load.
        assertEquals(1, Collections.frequency(Host.logs("KsAdSDK"), "reportAdExposureFailed posId = 6000000800 type = 2 winEcpm = 880"));
    }

    @Test
    public void loadBeforeInitFails() {
        // An empty app id leaves the SDK uninitialised, so the following load fails with code
        // 40003.
        KSInit.initKsSDK(activity, "");
        ADParam param = new ADParam(6, "6000001234");
        new KSPlaqueAgent().loadIntersitial(param);
        Host.idleFor(0);
        assertEquals(Status.LOAD_FAIL, param.getStatus());
        assertEquals("40003", param.errorCode);
    }

    @Test
    public void splashInContainerEndsAfterCountdownAndIsRemoved() {
        KSSpalshAgent agent = KSSpalshAgent.getInstance();
        ADParam param = new ADParam(7, "6000003000");
        agent.loadSplash(param);
        Host.idleFor(0);
        agent.openSplash(param, container);
        Host.idleFor(0);
        // With a container, the splash view becomes the activity's top view.
        assertSame(KSSpalshAgent.splashView, Host.top(activity));
        assertTrue(param.shown);
        // Six seconds let the splash countdown end. The splash is then opened and CLOSED, and its
        // view is detached.
        Host.idleFor(6000);
        assertTrue(param.opened);
        assertEquals(Status.CLOSED, param.getStatus());
        assertNull(KSSpalshAgent.splashView.getParent());
    }

    @Test
    public void splashInSdkLayerIsRemovedOnSkipAndOnError() {
        KSSpalshAgent agent = KSSpalshAgent.getInstance();
        ADParam skipped = new ADParam(8, "6000003000");
        agent.loadSplash(skipped);
        Host.idleFor(0);
        // With no container, the splash goes into the SDK splash layer as its only child.
        agent.openSplash(skipped, null);
        Host.idleFor(0);
        // The next line clicks the splash view's first child, which the test treats as skip: the
        // splash closes and the layer is emptied.
        assertEquals(1, splashLayer().getChildCount());
        ((ViewGroup) KSSpalshAgent.splashView).getChildAt(0).performClick();
        assertEquals(Status.CLOSED, skipped.getStatus());
        assertEquals(0, splashLayer().getChildCount());

        ADParam expired = new ADParam(9, "6000003000");
        agent.loadSplash(expired);
        // Idling 31 minutes after the load makes the ad expire. The open then fails with "ad
        // expired" and adds nothing to the layer.
        Host.idleFor(31 * 60 * 1000);
        agent.openSplash(expired, null);
        Host.idleFor(0);
        assertEquals(Status.OPEN_FAIL, expired.getStatus());
        assertEquals("ad expired", expired.errorMsg);
        assertEquals(0, splashLayer().getChildCount());
    }

    @Test
    public void standaloneSplashShowsAtOnceAndTracksItsEvents() {
        // The standalone openSplash takes a code, an app id and an app key, and loads and shows
        // the splash at once without an ADParam.
        KSSpalshAgent.getInstance().openSplash("6000003100", "90010", "appkey");
        Host.idleFor(0);
        assertEquals(1, splashLayer().getChildCount());
        Host.idleFor(6000);
        assertEquals(0, splashLayer().getChildCount());
        // Load, show and close must each be tracked once, in this order, under TJManager's tag.
        assertEquals(Arrays.asList(
                "splash_track {agent=kuaishou, code=6000003100, status=LOADSUCC}",
                "splash_track {agent=kuaishou, code=6000003100, status=SHOW}",
                "splash_track {agent=kuaishou, code=6000003100, status=CLOSE}"), Host.logs(TJManager.TAG));
    }

    @Test
    public void standaloneSplashWithoutAppIdLoadsNothing() {
        // With a null app id, nothing is loaded or shown and nothing is tracked.
        KSSpalshAgent.getInstance().openSplash("6000003100", null, "appkey");
        Host.idleFor(6000);
        assertEquals(0, splashLayer().getChildCount());
        assertTrue(Host.logs(TJManager.TAG).isEmpty());
    }
}
