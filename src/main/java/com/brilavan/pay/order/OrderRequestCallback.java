/*
 * Receives the result of an order request: the order info, a failure, and completion.
 */
package com.brilavan.pay.order;

public interface OrderRequestCallback {

    void onComplete();

    void onSuccess(String orderInfo);

    void onFailued();
}
