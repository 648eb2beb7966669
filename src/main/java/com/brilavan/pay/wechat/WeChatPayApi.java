/*
 * Drives a WeChat app payment. init marks the module ready once WeChatApi reports success. pay
 * checks readiness, builds and signs an order, and hands it to OrderRequestManager. When the order
 * succeeds, sendPayRequest signs a PayReq from the returned prepay id and sends it to the WeChat
 * app; onResp_Pay later maps the app's response into the WeChatPayResult and reports it. All state
 * lives in the singleton: callback, result and tradeId belong to the latest pay call, and
 * cancelFlag carries a user cancel over to the order reply that arrives later, so that reply is
 * dropped.
 */
package com.brilavan.pay.wechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.order.OrderRequestListener;
import com.brilavan.pay.order.OrderRequestManager;
import com.brilavan.social.wechat.WeChatApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayApi {
    public static WeChatPayApi instance;
    public static final String logTag = "pay-wechat";
    public WeChatPayCallback callback = null;
    /**
     * Set when the progress dialog is cancelled. The next onSuccess or onFailued from the order
     * request consumes it by resetting it to false and returning.
     */
    public volatile AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public Context context = null;
    /**
     * Set true only by a successful init; while it is false, pay reports failure without
     * requesting an order.
     */
    public boolean initialized = false;
    public WeChatPayResult result = null;
    /**
     * Used both as out_trade_no and inside the attach JSON.
     */
    public String tradeId = "";

    public interface WeChatPayCallback {
        void onResult(WeChatPayResult weChatPayResult);
    }

    public interface WeChatPayInitCallback {
        void onInitFinish();
    }

    public static WeChatPayApi getInstance() {
        if (instance == null) {
            instance = new WeChatPayApi();
        }
        return instance;
    }

    /**
     * For each entry, in the map's iteration order, appends k=v&, then appends key= and the API
     * key, and returns the MD5 digest as MD5Util formats it. The signature depends on that order,
     * so callers pass LinkedHashMaps filled in ascending key order. Example: {a=1, b=2} hashes
     * "a=1&b=2&key=" followed by the key.
     */
    private String signParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            sb.append(k);
            sb.append('=');
            sb.append(v);
            sb.append('&');
        }
        String sign = MD5Util.MD5Encode(sb.append("key=").append(WeChatApi.API_KEY).toString());
        Log.d(logTag, sign);
        return sign;
    }

    private String createNonceStr() {
        return generateTimeNonce();
    }

    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds a nonce from three parts. First, 14 digits of local time in yyyyMMddHHmmss. Next, the
     * last 3 digits of the epoch milliseconds. Last, the first 4 characters of an unsigned random
     * int, zero-padded to at least 4 digits. Example: a millisecond part of 678 and a random value
     * of 123456789 append "678" then "1234"; a random value of 7 gives "0007".
     */
    private String generateTimeNonce() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = System.currentTimeMillis();
        String strTime = String.valueOf(time);
        String result = "" + format.format(new Date(time));
        String result2 = result + strTime.substring(strTime.length() - 3, strTime.length());
        String result3 = result2 + String.format("%04d", Long.valueOf(((long) new Random().nextInt()) & 4294967295L)).substring(0, 4);
        return result3;
    }

    /**
     * Same as signParams but upper-cases the digest; the order request is signed this way.
     */
    private String signParamsUpper(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            sb.append(k);
            sb.append('=');
            sb.append(v);
            sb.append('&');
        }
        String sign = MD5Util.MD5Encode(sb.append("key=").append(WeChatApi.API_KEY).toString()).toUpperCase();
        Log.d(logTag, sign);
        return sign;
    }

    /**
     * Keys go in ascending order because the signature covers them in insertion order. sign is
     * added last, so it is computed over the ten entries before it and not over itself. Any
     * exception is logged and null is returned.
     */
    private String buildOrderArgs() {
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("appid", WeChatApi.APP_ID);
            params.put("attach", buildAttach(this.result.getUserdata()));
            params.put("body", this.result.getDesc() + "");
            params.put("mch_id", WeChatApi.MCH_ID);
            params.put("nonce_str", createNonceStr());
            params.put("notify_url", WeChatApi.NOTIFYURL);
            params.put("out_trade_no", this.tradeId);
            params.put("spbill_create_ip", "127.0.0.1");
            // total_fee is the price int exactly as passed to pay, with no unit conversion.
            params.put("total_fee", this.result.getPrice() + "");
            params.put("trade_type", "APP");
            params.put("sign", signParamsUpper(params));
            return CommonUtils.toXml(params);
        } catch (Exception e) {
            Log.d(logTag, "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }

    /**
     * Packs the project id, trade id and caller userdata into a JSON string. On a JSONException
     * the trace is printed and whatever was already put is returned.
     */
    private String buildAttach(String attachUserdata) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("prjid", Utils.get_prjid());
            obj.put("tradeId", this.tradeId);
            obj.put("userdata", attachUserdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("pay-wechat getAttach = " + obj.toString());
        return obj.toString();
    }

    /**
     * Reads prepay_id from the order reply XML and fills a PayReq with a fresh nonce and a
     * timestamp in epoch seconds. It records the prepay id in result, then signs six fields in
     * ascending key order using signParams (no upper-casing). The request goes out through the
     * shared IWXAPI.
     */
    private void sendPayRequest(String strResult) {
        Map<String, String> mapResult = CommonUtils.xml2Map(strResult);
        PayReq payReq = new PayReq();
        payReq.appId = WeChatApi.APP_ID;
        payReq.partnerId = WeChatApi.MCH_ID;
        payReq.prepayId = mapResult.get("prepay_id");
        payReq.packageValue = "prepay_id=" + mapResult.get("prepay_id");
        payReq.nonceStr = createNonceStr();
        payReq.timeStamp = String.valueOf(currentTimeSeconds());
        this.result.setPrepayId(payReq.prepayId);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appid", payReq.appId);
        params.put("noncestr", payReq.nonceStr);
        params.put("package", payReq.packageValue);
        params.put("partnerid", payReq.partnerId);
        params.put("prepayid", payReq.prepayId);
        params.put("timestamp", payReq.timeStamp);
        payReq.sign = signParams(params);
        Log.d(logTag, params.toString());
        LogUtil.d(logTag, "pay begin");
        WeChatApi.getInstance().getIWXAPI().sendReq(payReq);
    }

    /**
     * Stores the context used later for the order dialog. initialized is set only when WeChatApi
     * reports success, and initCallback is not called on failure. Any Throwable from
     * WeChatApi.init is swallowed, leaving initialized false.
     */
    public void init(Context context, final WeChatPayInitCallback initCallback) {
        this.context = context;
        try {
            WeChatApi.getInstance().init(context, new WeChatApi.InitCallback() {

                @Override
                public void onInitFinish(boolean isSuccess) {
                    if (isSuccess) {
                        WeChatPayApi.this.initialized = true;
                        if (initCallback != null) {
                            initCallback.onInitFinish();
                        }
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * Ignored until a pay call has created result. errCode -2, -1 and 0 map to retCode 2, 0 and 1,
     * each with its own reason. Any other code leaves retCode and reason unchanged, and callback
     * still receives the same result object.
     */
    public void onResp_Pay(BaseResp resp) {
        if (this.result == null) {
            return;
        }
        LogUtil.d(logTag, "pay response code = " + resp.errCode + " msg = " + resp.errStr);
        switch (resp.errCode) {
            case -2:
                this.result.setRetCode(2);
                this.result.setReason("\u5fae\u4fe1\u652f\u4ed8\u53d6\u6d88");
                break;
            case -1:
                this.result.setRetCode(0);
                this.result.setReason("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25");
                break;
            case 0:
                this.result.setRetCode(1);
                this.result.setReason("\u5fae\u4fe1\u652f\u4ed8\u6210\u529f");
                break;
        }
        this.callback.onResult(this.result);
    }

    @SuppressLint({"NewApi"})
    public void pay(int price, String desc, String userdata, String tradeId, WeChatPayCallback callback) {
        // Clearing the static callback sends the later result activity through
        // WeChatPayEventHandler.
        WeChatPayActivityHandler.mWeChatPayActivityHandlerCallback = null;
        WeChatPayResult checkResult = new WeChatPayResult();
        checkResult.setRetCode(0);
        boolean checkPass = true;
        // tradeId is stored before the checks, so it is replaced even when pay is rejected.
        this.tradeId = tradeId;
        if (!this.initialized) {
            checkResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25\uff0c\u5c1a\u672a\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
            checkPass = false;
        } else if (!WeChatApi.getInstance().isWXAppInstalled()) {
            checkResult.setReason("\u5fae\u4fe1\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u652f\u4ed8\uff01");
            checkPass = false;
        } else if (!WeChatApi.getInstance().isWXAppSupportAPI()) {
            checkResult.setReason("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u652f\u4ed8\uff0c\u8bf7\u5347\u7ea7\u5fae\u4fe1\u7248\u672c\uff01");
            checkPass = false;
        }
        if (!checkPass) {
            if (callback != null) {
                callback.onResult(checkResult);
                return;
            }
            return;
        }
        this.callback = callback;
        this.result = new WeChatPayResult();
        this.result.setPrice(price);
        this.result.setDesc(desc);
        this.result.setUserdata(userdata);
        // buildOrderArgs runs here, reading the result and tradeId set just above.
        OrderRequestManager.getInstance().requestOrder(this.context, buildOrderArgs(), new OrderRequestListener() {

            @Override
            public void onSuccess(String orderResult) {
                // If the user already cancelled, onCancel has reported to the caller, so this late
                // reply is dropped once and the flag is cleared.
                boolean isCancel = WeChatPayApi.this.cancelFlag.get();
                LogUtil.d(logTag, "OrderRequestManager onSuccess isCancel = " + isCancel);
                if (isCancel) {
                    WeChatPayApi.this.cancelFlag.set(false);
                    return;
                }
                LogUtil.d(logTag, "OrderRequestManager onSuccess = " + orderResult);
                WeChatPayApi.this.sendPayRequest(orderResult);
            }

            @Override
            public void onFailued() {
                boolean isCancel = WeChatPayApi.this.cancelFlag.get();
                LogUtil.d(logTag, "OrderRequestManager onFailued isCancel = " + isCancel);
                if (isCancel) {
                    WeChatPayApi.this.cancelFlag.set(false);
                    return;
                }
                LogUtil.d(logTag, "OrderRequestManager onFaild");
                WeChatPayApi.this.result.setRetCode(0);
                WeChatPayApi.this.result.setReason("\u652f\u4ed8\u5931\u8d25\uff0c\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                WeChatPayApi.this.callback.onResult(WeChatPayApi.this.result);
            }

            @Override
            public void onCancel() {
                LogUtil.d(logTag, "OrderRequestManager onCancel");
                // The flag makes the order reply that follows this cancel be ignored, while the
                // caller gets the cancel result right away.
                WeChatPayApi.this.cancelFlag.set(true);
                WeChatPayApi.this.result.setRetCode(0);
                WeChatPayApi.this.result.setReason("\u652f\u4ed8\u5931\u8d25\uff0c\u53d6\u6d88\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f");
                WeChatPayApi.this.callback.onResult(WeChatPayApi.this.result);
            }

            @Override
            public void onComplete() {
                LogUtil.d(logTag, "OrderRequestManager onComplete");
            }
        });
    }
}
