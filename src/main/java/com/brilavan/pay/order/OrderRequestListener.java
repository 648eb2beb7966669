/*
 * Listens for an order request's result, failure, cancellation and completion.
 */
package com.brilavan.pay.order;

public interface OrderRequestListener {

    void onSuccess(String orderResult);

    void onFailued();

    void onCancel();

    void onComplete();
}
