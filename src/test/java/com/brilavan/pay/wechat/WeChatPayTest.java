/*
 * Robolectric tests of WeChatPayApi's pay path. A pay must first pass the init, installed-WeChat
 * and version checks. It then gets an order from the unified order server through
 * OrderRequestManager, which shows a progress dialog, and starts WeChat with the prepay id.
 * WXPayEntryActivity brings WeChat's answer back to the pay callback. Results are recorded as
 * "retCode reason", and setUp clears both singletons so that no order or flag from an earlier test
 * carries over.
 */
package com.brilavan.pay.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.ad.kuaishou.wxapi.WXPayEntryActivity;
import com.brilavan.example.Host;
import com.brilavan.pay.order.OrderProgressDialog;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.stubs.UnifiedOrderServer;
import com.tencent.mm.opensdk.constants.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    Activity activity;
    WeChatPayApi api;
    List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        Host.startServers();
        WeChatPayApi.instance = null;
        OrderRequestManager.instance = null;
        // The instance is fresh after the reset, so it is not initialised until a test calls init.
        api = WeChatPayApi.getInstance();
    }

    void pay() {
        // Pays 600 for "60 gems" and records each result the callback receives.
        api.pay(600, "60 gems", "user-1", "W1", result -> results.add(result.getRetCode() + " " + result.getReason()));
    }

    Intent startedWeChat() throws Exception {
        // Waits for either a WeChat start or a result, so a pay that fails early does not wait the
        // full 30 seconds. It returns null when nothing was started.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || !results.isEmpty(), 30000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    String payToWeChat() throws Exception {
        // Installs WeChat at exactly the pay minimum, which isWXAppSupportAPI accepts because it
        // compares with >=.
        Host.installWeChat(Build.PAY_SUPPORTED_SDK_INT);
        api.init(activity, null);
        pay();
        // The intent that starts WeChat carries the prepay id in this extra.
        return startedWeChat().getStringExtra("_wxapi_payreq_prepayid");
    }

    @Test
    public void payGetsOrderSendsPrepayIdToWeChatAndTakesItsAnswer() throws Exception {
        String prepayId = payToWeChat();
        assertTrue(prepayId, prepayId.startsWith("wx") && prepayId.equals(api.result.getPrepayId()));
        Host.idleFor(0);
        // The order dialog is dismissed once the order has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Creating the entry activity with errCode 0 must reach the callback as success.
        Robolectric.buildActivity(WXPayEntryActivity.class, Host.weChatAnswer(0, prepayId)).create();
        assertEquals(List.of("1 微信支付成功"), results);
    }

    @Test
    public void payFromAnotherActivityShowsItsOrderDialogThere() throws Exception {
        payToWeChat();
        Host.idleFor(0);
        activity.finish();
        Activity second = Host.start();
        api.init(second, null);
        pay();
        // The second pay's order dialog must be built on the activity given to the latest init,
        // not on the finished first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Takes the second pay's WeChat start.
        startedWeChat();
    }

    @Test
    public void payStopsBeforeOrderWhenNotInitialisedMissingOrTooOld() throws Exception {
        // Before init the pay fails as not initialised. Then an installed WeChat one level too old
        // fails as outdated, and a deleted WeChat fails as not installed.
        pay();
        Host.installWeChat(Build.PAY_SUPPORTED_SDK_INT - 1);
        api.init(activity, null);
        pay();
        shadowOf(activity.getPackageManager()).deletePackage(Host.WECHAT);
        pay();
        assertEquals(List.of("0 微信支付失败，尚未初始化完成，请稍后再试！", "0 微信版本过低，无法支付，请升级微信版本！",
                "0 微信尚未安装，无法支付！"), results);
        // None of the three pays reached the order step, so OrderRequestManager was never created.
        assertNull(OrderRequestManager.instance);
    }

    @Test
    public void orderServerFailFailsPay() throws Exception {
        Host.installWeChat(Build.PAY_SUPPORTED_SDK_INT);
        api.init(activity, null);
        // With the wrong key the order request is signed wrongly, so the order server turns it
        // down, WeChat is never started and the pay fails.
        WeChatApi.API_KEY = "not-the-merchant-key";
        pay();
        assertNull(startedWeChat());
        assertEquals(List.of("0 支付失败，获取订单信息失败，请稍后再试"), results);
    }

    @Test
    public void cancelShowsAfterFiveSecondsAndDismissCancelsOnceDroppingTheLateOrder() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        Host.orderServer.stop();
        // This order server blocks every answer until the latch is released, which keeps the order
        // request pending.
        UnifiedOrderServer slow = new UnifiedOrderServer(((UnifiedOrderServer) Host.orderServer).apiKey) {
            @Override
            protected String answer(String path, Map<String, String> query, String body) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.answer(path, query, body);
            }
        };
        slow.start(UnifiedOrderServer.PORT, true);
        try {
            Host.installWeChat(Build.PAY_SUPPORTED_SDK_INT);
            api.init(activity, null);
            pay();
            OrderProgressDialog dialog = OrderRequestManager.getInstance().progressDialog;
            Host.idleFor(0);
            // The cancel button stays hidden until the 5000 ms mark and appears at that point.
            Host.idleFor(4900);
            assertEquals(View.GONE, dialog.cancelBtn.getVisibility());
            Host.idleFor(100);
            assertEquals(View.VISIBLE, dialog.cancelBtn.getVisibility());
            // Cancelling fails the pay once with 取消获取订单信息.
            dialog.cancelBtn.performClick();
            Host.idleFor(0);
            assertEquals(List.of("0 支付失败，取消获取订单信息"), results);
            // The late order arrives after the cancel. It must clear cancelFlag without starting
            // WeChat or adding a second result.
            answer.countDown();
            Host.waitFor(() -> !api.cancelFlag.get(), 30000);
            assertFalse(api.cancelFlag.get());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(1, results.size());
        } finally {
            answer.countDown();
            slow.stop();
            Host.orderServer.start(UnifiedOrderServer.PORT, true);
        }
    }

    @Test
    public void answersReachCallbackThroughOnNewIntent() throws Exception {
        String prepayId = payToWeChat();
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create();
        // One entry activity receives all three answers through onNewIntent. errCodes 0, -1 and -2
        // must map to success, fail and cancel.
        for (int errCode : new int[] {0, -1, -2}) {
            entry.newIntent(Host.weChatAnswer(errCode, prepayId));
        }
        assertEquals(List.of("1 微信支付成功", "0 微信支付失败", "2 微信支付取消"), results);
    }
}
