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

    public OrderRequestRunnable(String orderArgs2, OrderRequestCallback callback2) {
        this.orderArgs = orderArgs2;
        this.callback = callback2;
        this.client = new OkHttpClient();
    }

    @Override // java.lang.Runnable
    public void run() {
        postOrder();
    }

    private void postOrder() {
        Log.d("pay-wechat", "orderArgs = " + this.orderArgs);
        new HttpClient().postJsonAsync("https://api.mch.weixin.qq.com/pay/unifiedorder", this.orderArgs, new HttpClient.HttpCallback() {

            @Override // com.brilavan.core.common.net.HttpClient.HttpCallback
            public void onRequestFinish(HttpResponse response) {
                if (OrderRequestRunnable.this.callback != null) {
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
                Map map = CommonUtils.xml2Map(strResult);
                LogUtil.d("pay-wechat", "receive orderinfo = " + map);
                if ("SUCCESS".equalsIgnoreCase((String) map.get("return_code"))) {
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
