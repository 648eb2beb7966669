/*
 * Supplies the host side of the library under Robolectric. It starts an activity and points
 * CoreManager and SDKManager at it, starts the pay servers once on fixed ports, advances the main
 * looper, reads views and logs, and collects pay answers. installWeChat and weChatAnswer build
 * what the WeChat OpenSDK looks for: an installed package with the signature and meta-data it
 * reads, and an answer intent with its message extras. The servers live in static fields, and a
 * set paySignServer is what makes later startServers calls do nothing.
 */
package com.brilavan.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.alipay.AliPayCallback;
import com.brilavan.stubs.AliSignServer;
import com.brilavan.stubs.PaySignServer;
import com.brilavan.stubs.StubServer;
import com.brilavan.stubs.UnifiedOrderServer;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the example host app does around the library, under Robolectric: its activity, the
 * stand-in servers, and the device's WeChat.
 */
public class Host {

    /**
     * Used both as the installed package's name and as the sender package in the answer intent, so
     * the two always agree.
     */
    public static final String WECHAT = "com.tencent.mm";
    /**
     * Null until startServers runs. After that, all three server fields are set together.
     */
    public static StubServer paySignServer;
    public static StubServer aliSignServer;
    public static StubServer orderServer;

    /**
     * Starts the host's activity and hands it to the SDK, as the host app does at start.
     */
    public static Activity start() {
        // setup() takes the activity through create, start and resume, so views can be added to
        // its content at once.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CoreManager keeps the application context, and every Utils setting read goes through it.
        CoreManager.getInstance().init(activity);
        SDKManager.getInstance().init(activity);
        return activity;
    }

    /**
     * Starts the stand-in servers once, with the keys the host app shares with them.
     */
    public static void startServers() throws Exception {
        if (paySignServer == null) {
            // The keys come from manifest meta-data through Utils, so start must have run first.
            // Without it, get_meta throws NullPointerException on a null context.
            paySignServer = new PaySignServer(Utils.get_appkey()).start(PaySignServer.PORT, false);
            aliSignServer = new AliSignServer().start(AliSignServer.PORT, false);
            orderServer = new UnifiedOrderServer(Utils.get_meta("wx_apikey")).start(UnifiedOrderServer.PORT, true);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most timeoutMs of real time.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked before anything else, so one already true returns at once
        // without running the looper. Otherwise each round runs every due main-looper task, then
        // sleeps 20 ms so other threads can post their results. It returns false on timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Lets ms of the device's time pass, running what the main looper has due.
     */
    public static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs each task due by then. With 0, only tasks
        // already due run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The view last put over the activity's content.
     */
    public static View top(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // addContentView appends, so the last child is the newest view. On an empty content,
        // getChildAt(-1) returns null.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * The messages logged under the tag, in order.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // getLogsForTag returns the items in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Keeps every answer of a pay: "success: msg", "fail: msg" or "cancel: msg".
     */
    public static class PayAnswers implements AliPayCallback {
        /**
         * Every callback appends, so two answers to one pay show up as two entries.
         */
        public final List<String> answers = new ArrayList<>();

        @Override
        public void onPaySuccess(String msg) {
            answers.add("success: " + msg);
        }

        @Override
        public void onPayFail(String msg) {
            answers.add("fail: " + msg);
        }

        @Override
        public void onPayCancel(String msg) {
            answers.add("cancel: " + msg);
        }
    }

    /**
     * Installs on the device a WeChat, signed as the OpenSDK checks, that supports that API level.
     */
    public static void installWeChat(int supportApi) throws Exception {
        // The field isn't public, so reflection reads the signature value out of the OpenSDK's own
        // class, keeping the installed package's signature equal to it.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[] {new Signature((String) field.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // The supportApi argument is stored under this key. Example passes
        // Build.PAY_SUPPORTED_SDK_INT.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // After this the application's package manager reports WeChat as installed, for every
        // later lookup in the run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The intent WeChat sends to the app's pay entry activity with its answer to a pay.
     */
    public static Intent weChatAnswer(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        // The error code is the caller's choice; Example passes -2, with the prepay id it read
        // from the started intent.
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        // content, Build.SDK_INT and WECHAT go both into their own extras and into the b.a call
        // for the checksum extra. Changing one place without the other makes them disagree.
        String content = "weixin://sendresp";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_checksum", b.a(content, Build.SDK_INT, WECHAT));
        return intent;
    }
}
