/*
 * Runs one order request at a time on a single background thread while a progress dialog blocks
 * the screen, and reports the outcome to an OrderRequestListener. requestOrder shows the dialog,
 * resets the listener and completed flag, then submits an OrderRequestRunnable whose callback
 * forwards completion, success and failure to the listener. On completion the dialog is dismissed
 * from the UI thread with completed already set, so its dismiss listener treats the dismissal as a
 * normal end. A dismissal while completed is still false counts as a user cancel: it cancels the
 * future and calls onCancel.
 */
package com.brilavan.pay.order;

import android.content.Context;
import android.content.DialogInterface;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OrderRequestManager {
    public static OrderRequestManager instance;
    public final int cancelMsgWhat = 1001;
    /**
     * Set true only on the UI thread, just before a completion-driven dismiss. The dismiss
     * listener reads it to tell a finished request from a user cancel.
     */
    public volatile boolean completed;
    /**
     * With a single thread, submitted requests run strictly one after another.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public Future lastFuture;
    public OrderRequestListener listener;
    public final String logTag = "pay-wechat";
    public OrderProgressDialog progressDialog;

    public static OrderRequestManager getInstance() {
        if (instance == null) {
            synchronized (OrderRequestManager.class) {
                if (instance == null) {
                    instance = new OrderRequestManager();
                }
            }
        }
        return instance;
    }

    private void showProgressDialog(Context context) {
        // A dialog is built once and reused until it is dismissed. The dismiss listener clears the
        // field, so the next request builds a new dialog with the context it is given.
        if (this.progressDialog == null) {
            this.progressDialog = new OrderProgressDialog(context);
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.d(logTag, "OrderProgressDialog onDismiss");
                    if (OrderRequestManager.this.listener != null && !OrderRequestManager.this.completed) {
                        if (!(OrderRequestManager.this.lastFuture == null || OrderRequestManager.this.lastFuture.isCancelled())) {
                            LogUtil.d(logTag, "mLastFuture cancel");
                            // cancel(true) interrupts the worker thread if the runnable is still
                            // running.
                            OrderRequestManager.this.lastFuture.cancel(true);
                        }
                        OrderRequestManager.this.progressDialog.removeMsg(cancelMsgWhat);
                        OrderRequestManager.this.listener.onCancel();
                    }
                    // Cleared on every dismissal, whether or not it was a cancel.
                    OrderRequestManager.this.progressDialog = null;
                }
            });
        }
        if (!this.progressDialog.isShowing()) {
            LogUtil.d(logTag, "show get order dialog");
            this.progressDialog.show();
        }
    }

    public void requestOrder(Context context, String orderInfo, OrderRequestListener listener) {
        showProgressDialog(context);
        this.lastFuture = null;
        this.listener = listener;
        this.completed = false;
        // The callback may arrive off the UI thread, so dialog work below is posted with
        // ThreadUtil.runOnUiThread.
        this.lastFuture = this.executor.submit(new OrderRequestRunnable(orderInfo, new OrderRequestCallback() {

            @Override
            public void onComplete() {
                // The runnable calls onComplete before onSuccess or onFailued, so the listener
                // hears completion first, before the dialog closes.
                if (OrderRequestManager.this.listener != null) {
                    OrderRequestManager.this.listener.onComplete();
                }
                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (OrderRequestManager.this.progressDialog != null && OrderRequestManager.this.progressDialog.isShowing()) {
                            // completed is set before dismiss so the dismiss listener sees a
                            // finished request and skips onCancel. If the dialog is already gone,
                            // nothing here runs and completed stays false.
                            OrderRequestManager.this.completed = true;
                            OrderRequestManager.this.progressDialog.removeMsg(cancelMsgWhat);
                            OrderRequestManager.this.progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String orderInfo) {
                if (OrderRequestManager.this.listener != null) {
                    OrderRequestManager.this.listener.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFailued() {
                if (OrderRequestManager.this.listener != null) {
                    OrderRequestManager.this.listener.onFailued();
                }
            }
        }));
    }
}
