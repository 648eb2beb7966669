/*
 * Stand-in for the SDK's pay sign server (getHostUrl("p", ...)), which can't be reached from here
 * (see README). It computes its answers from the request: no payment is taken.
 */
package com.brilavan.stubs;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * /alipay/v2/sign and /alipay/cycle/v1/pay take value = URL-encoded Base64 of the request's JSON
 * and answer {"code":200,"data":order string for Alipay} or {"code":4xx,"message":...}.
 */
public class PaySignServer extends StubServer {

    public static final int PORT = 80;
    public final String appKey;

    public PaySignServer(String appKey) {
        this.appKey = appKey;
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) throws Exception {
        Map<String, String> request = new HashMap<>();
        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(query.get("value")), StandardCharsets.UTF_8));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request.put(key, json.getString(key));
        }
        String missing;
        if ("/alipay/v2/sign".equals(path)) {
            missing = missing(request, "appid", "tradeId", "payPrice", "paySubject");
        } else if ("/alipay/cycle/v1/pay".equals(path)) {
            missing = missing(request, "appid", "tradeId", "type", "agreement_id", "sign");
            if (missing == null && !sign(request, appKey).equals(request.get("sign"))) {
                return error(401, "签名错误");
            }
        } else {
            return error(404, "no such api " + path);
        }
        if (missing != null) {
            return error(400, "缺少参数 " + missing);
        }
        return new JSONObject().put("code", 200).put("data", orderString(request)).toString();
    }

    private static String error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    /**
     * Alipay's app pay order string for the request, signed with the app key.
     */
    private String orderString(Map<String, String> request) throws Exception {
        JSONObject biz = new JSONObject()
                .put("out_trade_no", request.get("tradeId"))
                .put("subject", request.get("paySubject"))
                .put("passback_params", request.get("userdata"));
        if (request.containsKey("payPrice")) {
            biz.put("total_amount", String.format("%.2f", Integer.parseInt(request.get("payPrice")) / 100.0));
        } else {
            biz.put("agreement_no", request.get("agreement_id")).put("cycle_type", request.get("type"));
        }
        // A real Alipay app pay order string carries sign_type, charset, timestamp and version and
        // is signed with RSA or RSA2; this one holds only app_id, method and biz_content, with an
        // MD5 sign over the app key.
        Map<String, String> order = new HashMap<>();
        order.put("app_id", request.get("appid"));
        order.put("method", "alipay.trade.app.pay");
        order.put("biz_content", biz.toString());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : order.entrySet()) {
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return sb.append("sign=").append(sign(order, appKey)).toString();
    }
}
