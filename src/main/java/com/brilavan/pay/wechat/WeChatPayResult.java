/*
 * Holds a WeChat pay's outcome together with the order details it belongs to. Every field is
 * public and also has a getter and a setter, so both paths read and write the same state.
 */
package com.brilavan.pay.wechat;

/**
 * The outcome of one WeChat pay: retCode 1 success, 0 fail, 2 cancel, with its reason.
 */
public class WeChatPayResult {

    /**
     * WeChatPayTest expects 1 with 微信支付成功, 0 with 微信支付失败 and 2 with 微信支付取消.
     */
    public int retCode;
    public String reason;
    public int price;
    public String desc;
    public String userdata;
    /**
     * WeChatPayTest expects this to start with wx and to equal the prepay id put into the intent
     * that starts WeChat.
     */
    public String prepayId;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
