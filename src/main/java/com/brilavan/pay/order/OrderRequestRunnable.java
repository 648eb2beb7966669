/*
 * Posts the prepared order XML to the unified order endpoint and turns the reply into callback
 * calls. run only starts an asynchronous post through HttpClient, so the executor thread is
 * released at once and the callbacks fire when the response arrives. Every finished request first
 * gets onComplete. A null response, or a reply whose return_code is not SUCCESS (ignoring case),
 * then gets onFailued; otherwise onSuccess receives the raw XML body.
 */
package com.brilavan.pay.order;

import android.util.Log;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OrderRequestRunnable implements Runnable {
    public OrderRequestCallback callback;
    public OkHttpClient client;
    public final String logTag = "pay-wechat";
    public String orderArgs;
    public Request request;
    public final String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    public OrderRequestRunnable(String orderArgs, OrderRequestCallback callback) {
        this.orderArgs = orderArgs;
        this.callback = callback;
        this.client = new OkHttpClient();
    }

    @Override
    public void run() {
        postOrder();
    }

    private void postOrder() {
        Log.d(logTag, "orderArgs = " + this.orderArgs);
        new HttpClient().postJsonAsync(this.url, this.orderArgs, new HttpClient.HttpCallback() {

            @Override
            public void onRequestFinish(HttpResponse response) {
                if (OrderRequestRunnable.this.callback != null) {
                    // onComplete comes before the outcome is known, which lets the manager close
                    // the dialog for success and failure alike.
                    OrderRequestRunnable.this.callback.onComplete();
                }
                if (response == null) {
                    if (OrderRequestRunnable.this.callback != null) {
                        OrderRequestRunnable.this.callback.onFailued();
                        return;
                    }
                    return;
                }
                String strResult = response.getBody();
                Map<String, String> map = CommonUtils.xml2Map(strResult);
                LogUtil.d(logTag, "receive orderinfo = " + map);
                // Calling equalsIgnoreCase on the literal treats a missing return_code (null) as
                // failure rather than throwing.
                if ("SUCCESS".equalsIgnoreCase(map.get("return_code"))) {
                    if (OrderRequestRunnable.this.callback != null) {
                        OrderRequestRunnable.this.callback.onSuccess(strResult);
                    }
                } else if (OrderRequestRunnable.this.callback != null) {
                    OrderRequestRunnable.this.callback.onFailued();
                }
            }
        });
    }
}
