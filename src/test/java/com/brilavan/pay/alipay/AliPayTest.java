/*
 * Robolectric tests of the Alipay modules, run against the servers that Host.startServers starts.
 * AliPayModuleApp gets an order string from the pay sign server and is expected to reach Alipay's
 * PayTask. AliPayModuleWeb gets a pay page URL and opens it in H5PayActivity. Each test collects
 * the answers given to a Host.PayAnswers callback as "kind: message" strings, and checks them
 * together with the pay_subs events logged under TJManager's tag.
 */
package com.brilavan.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.brilavan.example.Host;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.stubs.AliSignServer;
import com.brilavan.stubs.PaySignServer;
import com.brilavan.tj.TJManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    Activity activity;
    /**
     * JUnit creates a new test instance per test, so every test starts with an empty answer list.
     */
    Host.PayAnswers answers = new Host.PayAnswers();

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        Host.startServers();
        // Idles five seconds after the servers start, before any pay.
        Host.idleFor(5000);
    }

    /**
     * Pays 600 fen for "60 gems" as user-1 and waits up to 30 seconds for the first answer,
     * because the app module answers asynchronously. It returns the live list, so any later answer
     * would also show up in it.
     */
    List<String> paid(Map<String, String> map, String tradeId) throws Exception {
        new AliPayModuleApp().pay(activity, new PayParams(600, "60 gems", tradeId, "user-1", map), answers);
        Host.waitFor(() -> !answers.answers.isEmpty(), 30000);
        return answers.answers;
    }

    /**
     * The pay_subs events are read from the lines TJManager logs.
     */
    List<String> paySubs() {
        return Host.logs(TJManager.TAG);
    }

    @Test
    public void oneOffPayReachesPayTaskWhichAnswersUnpaid() throws Exception {
        // A null map means a one-off pay. It must be answered unpaid and must not track pay_subs,
        // which only the cycle pays log.
        assertEquals(Collections.singletonList("fail: 支付失败"), paid(null, "T1"));
        assertTrue(paySubs().isEmpty());
    }

    @Test
    public void cyclePaySignsWithAndroidIdAndTracksPaySubs() throws Exception {
        // Setting ANDROID_ID lets the cycle pay sign without an agreementId. payCycleType marks
        // the pay as a cycle pay, and its pay_subs event must carry status 2, the cycle name and
        // the trade id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals(Collections.singletonList("fail: 支付失败"), paid(Collections.singletonMap("payCycleType", "month"), "T2"));
        String event = paySubs().get(0);
        assertTrue(event, event.startsWith("pay_subs ") && event.contains("payment_status=2") && event.contains("payname=month")
                && event.contains("order_id=T2"));
    }

    @Test
    public void cyclePayWithoutAgreementOrAndroidIdFailsAtOnce() throws Exception {
        // With neither an agreementId nor an ANDROID_ID, the pay fails before it returns, so the
        // answer is checked without waiting. It still tracks a pay_subs event with status 2.
        new AliPayModuleApp().pay(activity, new PayParams(600, "60 gems", "T3", "u", Collections.singletonMap("payCycleType", "month")), answers);
        assertEquals(Collections.singletonList("fail: 支付失败，商户签约标识不能为空"), answers.answers);
        assertTrue(paySubs().get(0).contains("payment_status=2"));
    }

    @Test
    public void signServerErrorFailsPay() throws Exception {
        // A null tradeId makes the pay sign server answer code 400 for the missing field, and the
        // module turns that into this failure.
        assertEquals(Collections.singletonList("fail: 支付失败，获取支付信息错误，请稍后再试！"), paid(null, null));
    }

    @Test
    public void emptySignAnswerFailsPay() throws Exception {
        // With the sign server stopped, the request gets no answer and the pay fails the same way.
        // finally restarts the server over http so that later tests can reach it.
        Host.paySignServer.stop();
        try {
            assertEquals(Collections.singletonList("fail: 支付失败，获取支付信息错误，请稍后再试！"), paid(null, "T4"));
        } finally {
            Host.paySignServer.start(PaySignServer.PORT, false);
        }
    }

    @Test
    public void h5PayOpensPageWithWaitingDialogAndAnswersOnce() throws Exception {
        // The web module starts H5PayActivity with the pay page URL in the "url" extra.
        new AliPayModuleWeb().pay(activity, 7, 600, "60 gems", "Gem pack", "", "user-1", answers);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        // The page URL must carry total_fee=600.
        assertTrue(url, url.startsWith(AliSignServer.PAGE + "?") && url.contains("total_fee=600"));
        // Building the activity from the captured intent must load that URL into its webView.
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // A page start shows the waiting dialog, and the page finish dismisses it and sets the
        // field to null.
        page.webViewClient.onPageStarted(page.webView, url, null);
        assertTrue(page.waitingDialog.isShowing());
        page.webViewClient.onPageFinished(page.webView, url);
        assertNull(page.waitingDialog);

        // An is_success=T return ends the page with success. The back press that follows must not
        // add a second answer.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, "vigame://h5payresult?is_success=T");
        Host.idleFor(0);
        assertTrue(page.isFinishing());
        page.onBackPressed();
        assertEquals(Collections.singletonList("success: 支付成功"), answers.answers);
    }

    /**
     * Opens a page directly. H5PayParam.nextParam registers answers and returns the id that the
     * activity reads from its "paramId" extra.
     */
    H5PayActivity page() {
        Intent intent = new Intent(activity, H5PayActivity.class)
                .putExtra("url", AliSignServer.PAGE).putExtra("paramId", H5PayParam.nextParam(answers));
        return Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
    }

    @Test
    public void h5PageEndsWithFailQuitOrBack() {
        H5PayActivity failed = page();
        failed.webViewClient.shouldOverrideUrlLoading(failed.webView, "vigame://h5payresult?is_success=F");
        H5PayActivity quit = page();
        quit.webViewClient.shouldOverrideUrlLoading(quit.webView, "vigame://h5quit");
        // Runs pending main-looper work, so that the fail and quit answers are in before back is
        // pressed.
        Host.idleFor(0);
        page().onBackPressed();
        // is_success=F gives fail, h5quit gives a quit cancel, and back gives a plain cancel: each
        // page answers once.
        assertEquals(List.of("fail: 支付失败", "cancel: 支付退出", "cancel: 支付取消"), answers.answers);
        // Once every page has answered, H5PayParam no longer holds the callback.
        assertFalse(H5PayParam.callbacks.containsValue(answers));
    }
}
