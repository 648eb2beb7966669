/*
 * Base for the Alipay pay modules. Each subclass reports from init whether it is ready, and the
 * default pay answers at once, before it returns.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;

import com.brilavan.pay.manager.PayParams;

public abstract class AliPayModuleBase {

    public abstract boolean init();

    /**
     * Pays with PayParams. A module that takes its payment another way answers onPayFail here.
     */
    public void pay(Activity activity, PayParams params, AliPayCallback callback) {
        callback.onPayFail("支付失败，不支持该支付方式");
    }
}
