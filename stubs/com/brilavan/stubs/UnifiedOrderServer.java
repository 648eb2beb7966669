/*
 * Stand-in for WeChat's unified-order server (https), which can't be reached from here (see
 * README). It computes its answers from the request: no payment is taken.
 */
package com.brilavan.stubs;

import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.MD5Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /pay/unifiedorder takes the order XML, checks its MD5 sign with the merchant's API key and
 * answers return_code SUCCESS with a prepay id computed from the order, or FAIL with return_msg.
 */
public class UnifiedOrderServer extends StubServer {

    public static final int PORT = 443;
    public final String apiKey;

    public UnifiedOrderServer(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) {
        Map<String, String> order = CommonUtils.xml2Map(body);
        Map<String, String> answer = new LinkedHashMap<>();
        String missing = missing(order, "appid", "mch_id", "nonce_str", "out_trade_no", "total_fee", "trade_type", "sign");
        if (!"/pay/unifiedorder".equals(path) || missing != null) {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", "缺少参数 " + missing);
        } else if (!sign(order, apiKey).equals(order.get("sign"))) {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", "签名错误");
        } else {
            answer.put("return_code", "SUCCESS");
            answer.put("result_code", "SUCCESS");
            answer.put("appid", order.get("appid"));
            answer.put("mch_id", order.get("mch_id"));
            answer.put("trade_type", order.get("trade_type"));
            // Unlike WeChat, which issues the prepay id itself and signs its answer with nonce_str
            // and sign, this stub derives the id from the order and leaves the answer unsigned.
            answer.put("prepay_id", "wx" + MD5Util.MD5Encode(order.get("mch_id") + order.get("out_trade_no") + order.get("nonce_str")));
        }
        return CommonUtils.toXml(answer);
    }
}
