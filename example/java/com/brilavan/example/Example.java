/*
 * Drives the library end to end as a host app would, inside one Robolectric test. Host.start makes
 * the activity and points CoreManager and SDKManager at it, then ads, aliPay and weChatPay each
 * exercise one area and print the state the host can see. Host.idleFor moves device time and
 * Host.waitFor runs the looper against real time, so each load, show or server answer lands before
 * its state is printed. All parts share the activity and these singletons, so the order of run
 * matters.
 */
package com.brilavan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ad.kuaishou.wxapi.WXPayEntryActivity;
import com.brilavan.ad.ADAgents.KSInit;
import com.brilavan.ad.ADAgents.KSPlaqueAgent;
import com.brilavan.ad.ADAgents.KSPlaqueVideoAgent;
import com.brilavan.ad.ADAgents.KSSpalshAgent;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.pay.alipay.AliPayModuleApp;
import com.brilavan.pay.alipay.AliPayModuleWeb;
import com.brilavan.pay.alipay.H5PayActivity;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.pay.wechat.WeChatPayResult;
import com.brilavan.tj.TJManager;
import com.tencent.mm.opensdk.constants.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's example: a host app that shows Kuaishou ads and pays with Alipay and WeChat, on a
 * Robolectric device, against the stand-ins in stubs/. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * The error part is added only when errorMsg is non-empty. That happens after
     * setStatusLoadFail or openFail, since ADParam starts it as "".
     */
    static void print(String name, ADParam param) {
        print(name + ": status=" + param.getStatus() + " shown=" + param.shown + " clicked=" + param.clicked
                + (param.errorMsg.isEmpty() ? "" : " error=" + param.errorMsg));
    }

    @Test
    public void run() throws Exception {
        // Host.start must come first: the later parts reach the activity and the manifest settings
        // through SDKManager and CoreManager, which it sets.
        Activity activity = Host.start();
        ads(activity);
        aliPay(activity);
        weChatPay(activity);
    }

    static void ads(Activity activity) {
        // The Kuaishou SDK is set up here, before any agent below loads.
        KSInit.initKsSDK(activity, "90010");
        ADContainer container = new ADContainer(activity);

        KSPlaqueAgent plaque = new KSPlaqueAgent();
        // The two-argument constructor gives a non-bidding param with floor price 0.
        ADParam interstitial = new ADParam(1, "6000001234");
        plaque.loadIntersitial(interstitial);
        // idleFor(0) runs only the main-looper tasks already due, so an answer posted there lands
        // before the param is printed.
        Host.idleFor(0);
        print("interstitial loaded", interstitial);
        plaque.openIntersitial(interstitial, container);
        Host.idleFor(0);
        // Clicks the last child of the activity's content, which is where ADContainer.addADView
        // appends an ad's view.
        Host.top(activity).performClick();
        Host.idleFor(6000);
        print("interstitial shown, clicked, played", interstitial);

        // A bid with floor 1000: ADParam.biddingLoaded fails the load for any eCPM under it. For
        // example, 800 gives LOAD_FAIL with "bid lost: ecpm 800 < 1000".
        ADParam lost = new ADParam(2, "6000000800", true, 1000);
        plaque.loadIntersitial(lost);
        Host.idleFor(0);
        print("interstitial bidding eCPM 800 at floor 1000", lost);
        plaque.openIntersitial(lost, container);
        // Opened after its bid was settled, so the printed status and error show how the agent
        // treats a param in that state.
        print("interstitial that lost its bid, opened", lost);

        KSPlaqueVideoAgent video = new KSPlaqueVideoAgent();
        ADParam won = new ADParam(3, "6000002500", true, 2000);
        video.loadInterstitial(won);
        Host.idleFor(0);
        print("full-screen video bidding eCPM 2500 at floor 2000", won);
        video.openInterstitial(won, container);
        Host.idleFor(6000);
        print("full-screen video played", won);
        // This param was never passed to loadInterstitial, so the print shows the agent's answer
        // to opening an unloaded ad.
        ADParam never = new ADParam(9, "6000009999");
        video.openInterstitial(never, container);
        print("full-screen video never loaded, opened", never);

        KSSpalshAgent splashAgent = KSSpalshAgent.getInstance();
        ADParam splash = new ADParam(4, "6000003000");
        splashAgent.loadSplash(splash);
        Host.idleFor(0);
        // No container is passed. The count below reads SDKManager's "splash" layer, which
        // getLayout makes on first call, so the count is 0 rather than an error if nothing was put
        // there.
        splashAgent.openSplash(splash, null);
        Host.idleFor(0);
        print("splash in SDKManager's splash layer: " + SDKManager.getInstance().getLayout("splash").getChildCount() + " view(s)");
        Host.idleFor(6000);
        print("splash after its countdown", splash);
        print("splash layer after the end: " + SDKManager.getInstance().getLayout("splash").getChildCount() + " view(s)");

        // This overload takes a code, app id and key instead of a param. Its events are read back
        // below from the log lines under TJManager.TAG.
        splashAgent.openSplash("6000003100", "90010", "appkey-90010");
        Host.idleFor(6000);
        print("standalone splash, tracked: " + Host.logs(TJManager.TAG));
    }

    static void aliPay(Activity activity) throws Exception {
        // The servers must be up before the first order request. startServers does nothing once
        // the servers have been started.
        Host.startServers();
        Host.PayAnswers oneOff = new Host.PayAnswers();
        Host.idleFor(5000);
        new AliPayModuleApp().pay(activity, new PayParams(600, "60 gems", "T1001", "user-1", null), oneOff);
        // waitFor runs the main looper and sleeps until the callback has recorded an answer,
        // giving up after 30 s of real time. The print then shows whatever was recorded, even an
        // empty list.
        Host.waitFor(() -> !oneOff.answers.isEmpty(), 30000);
        print("alipay one-off pay: " + oneOff.answers);

        // Utils.get_androidid reads this setting, and get_dnid falls back to it whenever the IMEI
        // can't be read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Map<String, String> cycle = new HashMap<>();
        cycle.put("payCycleType", "month");
        Host.PayAnswers subscription = new Host.PayAnswers();
        Host.idleFor(5000);
        // Unlike the one-off pay, which passed null as the last PayParams argument, this one
        // passes the payCycleType map.
        new AliPayModuleApp().pay(activity, new PayParams(1800, "monthly card", "T1002", "user-1", cycle), subscription);
        Host.waitFor(() -> !subscription.answers.isEmpty(), 30000);
        print("alipay cycle pay: " + subscription.answers);
        // Keeps only the tracked log lines under TJManager.TAG that begin with pay_subs.
        print("pay_subs events: " + Host.logs(TJManager.TAG).stream().filter(event -> event.startsWith("pay_subs")).toList());

        Host.PayAnswers h5 = new Host.PayAnswers();
        new AliPayModuleWeb().pay(activity, 7, 600, "60 gems", "Gem pack", "", "user-1", h5);
        // peekNextStartedActivity looks without taking the intent, so the getNextStartedActivity
        // call below still finds it.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        print("alipay h5 page: " + url);
        // The page is built from that same intent, so it receives the same url extra.
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
        // The WebViewClient callbacks are called directly with the page's own WebView. Page
        // started comes before page finished, so the dialog state is read in between.
        page.webViewClient.onPageStarted(page.webView, url, null);
        print("h5 waiting dialog while loading: " + page.waitingDialog.isShowing());
        page.webViewClient.onPageFinished(page.webView, url);
        // The page offers an unpaid return: the WebView loads that link.
        String link = new HttpClient().get(url).getBody().replaceAll("(?s).*?href=\"([^\"]*)\".*", "$1");
        page.webViewClient.shouldOverrideUrlLoading(page.webView, link);
        // Only 5 s here, since the answer should follow the overridden link rather than a server
        // round trip.
        Host.waitFor(() -> !h5.answers.isEmpty(), 5000);
        print("alipay h5 pay, page answered " + link + ": " + h5.answers);
    }

    static void weChatPay(Activity activity) throws Exception {
        Host.startServers();
        WeChatPayApi api = WeChatPayApi.getInstance();
        // Neither this init nor this pay has WeChat installed on the device, so the pay is
        // expected to answer straight through its callback.
        api.init(activity, null);
        api.pay(600, "60 gems", "user-1", "W1001",
                result -> print("wechat pay with no WeChat installed: retCode=" + result.getRetCode() + " " + result.getReason()));

        // From here the package manager holds a WeChat at PAY_SUPPORTED_SDK_INT, so the second
        // init and pay run with WeChat present.
        Host.installWeChat(Build.PAY_SUPPORTED_SDK_INT);
        api.init(activity, () -> print("wechat init finished with WeChat installed"));
        // A one-element array lets the lambda store the result. It stays null until the pay entry
        // activity delivers WeChat's answer.
        WeChatPayResult[] answer = new WeChatPayResult[1];
        api.pay(600, "60 gems", "user-1", "W1002", result -> answer[0] = result);
        // Read at once after pay returns, before the looper or any server has run.
        print("order dialog showing: " + OrderRequestManager.getInstance().progressDialog.isShowing());
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This prepay id is fed back into Host.weChatAnswer below, so the answer printed at the
        // end can be compared with it.
        String prepayId = toWeChat.getStringExtra("_wxapi_payreq_prepayid");
        print("WeChat started: " + toWeChat.getComponent().flattenToShortString() + " prepay id " + prepayId);
        print("order dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

        // WeChat answers the app: the user left the pay unpaid.
        Robolectric.buildActivity(WXPayEntryActivity.class, Host.weChatAnswer(-2, prepayId)).create();
        print("wechat pay answer: retCode=" + answer[0].getRetCode() + " " + answer[0].getReason()
                + " prepay id " + answer[0].getPrepayId());
    }
}
