/*
 * Receives the outcome of one Alipay payment: success, failure or cancellation.
 */
package com.brilavan.pay.alipay;

public interface AliPayCallback {

    void onPaySuccess(String msg);

    void onPayFail(String msg);

    void onPayCancel(String msg);
}
