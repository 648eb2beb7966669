/*
 * Hands WeChat's pay answers to a WeChatPayActivityHandler. It does this both when the activity is
 * first created and when a later answer reaches the running activity as a new intent.
 */
package com.ad.kuaishou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.pay.wechat.WeChatPayActivityHandler;

/**
 * The example host app's pay entry activity: WeChat sends its pay answer here, and the library's
 * handler takes it.
 */
public class WXPayEntryActivity extends Activity {

    public final WeChatPayActivityHandler handler = new WeChatPayActivityHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent on this activity returns the newest answer
        // rather than the intent it was created with.
        setIntent(intent);
        handler.onNewIntent(intent);
    }
}
