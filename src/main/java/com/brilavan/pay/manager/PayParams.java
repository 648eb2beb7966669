/*
 * Holds one payment's inputs as a caller passes them to a pay module. The constructor stores each
 * argument unchanged, and the getters return what the public fields hold.
 */
package com.brilavan.pay.manager;

import java.util.Map;

/**
 * One payment: price in fen, description, trade id, the host's pass-through data and extra
 * named values (e.g. payCycleType, agreementId, signScene for a cycle pay).
 */
public class PayParams {

    /**
     * In fen, so 600 is 6.00 yuan. AliPayTest pays 600 for "60 gems".
     */
    public int payPrice;
    public String payDesc;
    public String tradeId;
    public String userdata;
    /**
     * Held by reference, not copied. It may be null, as it is for AliPayTest's one-off pay.
     */
    public Map<String, String> map;

    public PayParams(int payPrice, String payDesc, String tradeId, String userdata, Map<String, String> map) {
        this.payPrice = payPrice;
        this.payDesc = payDesc;
        this.tradeId = tradeId;
        this.userdata = userdata;
        this.map = map;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getUserdata() {
        return userdata;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
