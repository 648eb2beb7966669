/*
 * Handles the activity that receives WeChat payment results. If the static callback is set,
 * onCreate and onNewIntent are forwarded to it. Otherwise onCreate builds an IWXAPI with the app
 * id, and both methods pass the activity's intent to a new WeChatPayEventHandler. In that default
 * path onCreate must run before onNewIntent, because only onCreate assigns api.
 */
package com.brilavan.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.social.wechat.WeChatApi;

public class WeChatPayActivityHandler {
    public IWXAPI api;
    public final String logTag = "pay-wechat";

    public interface WeChatPayActivityHandlerCallback {
        void onCreate(Context context);

        void onNewIntent(Intent intent);
    }

    /**
     * Static so it can be set before the activity exists. WeChatPayApi.pay resets it to null,
     * which restores the default path.
     */
    public static WeChatPayActivityHandlerCallback mWeChatPayActivityHandlerCallback = null;

    public void onNewIntent(Intent intent) {
        LogUtil.d(logTag, "WeChatPayActivityHandler onNewIntent");
        if (mWeChatPayActivityHandlerCallback == null) {
            this.api.handleIntent(intent, new WeChatPayEventHandler());
        } else {
            mWeChatPayActivityHandlerCallback.onNewIntent(intent);
        }
    }

    public void onCreate(Context context) {
        LogUtil.d(logTag, "WeChatPayActivityHandler onCreate mWeChatPayActivityHandlerCallback =" + mWeChatPayActivityHandlerCallback);
        if (mWeChatPayActivityHandlerCallback == null) {
            this.api = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
            // The context must be an Activity, since its launching intent is read here.
            this.api.handleIntent(((Activity) context).getIntent(), new WeChatPayEventHandler());
            return;
        }
        mWeChatPayActivityHandlerCallback.onCreate(context);
    }
}
