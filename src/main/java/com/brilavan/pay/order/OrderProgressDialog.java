/*
 * A modal progress dialog shown while an order is fetched. Back presses and outside touches are
 * ignored, so the only way out is a cancel button. That button is hidden when the dialog appears
 * and revealed after five seconds. Showing the dialog calls onShow, which hides the button and
 * posts a delayed message with what 1001 to the handler; when that message arrives and the button
 * is not already visible, the handler shows it. Code that closes the dialog itself calls removeMsg
 * to drop the pending message.
 */
package com.brilavan.pay.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.libPay.WeChat.R;
import com.brilavan.core.common.utils.LogUtil;

public class OrderProgressDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {
    public Button cancelBtn;
    public final int cancelMsgWhat = 1001;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * dialog. Messages with any other what value are ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == cancelMsgWhat && OrderProgressDialog.this.cancelBtn != null && !OrderProgressDialog.this.cancelBtn.isShown()) {
                    LogUtil.d(logTag, "show cancel btn");
                    OrderProgressDialog.this.setCancelBtnVisibility(View.VISIBLE);
                }
            }
        }
    };
    public final String logTag = "pay-wechat";

    public OrderProgressDialog(@NonNull Context context) {
        this(context, R.style.PayDialogStyle);
    }

    /**
     * The layout must contain pay_progress_cancel, because the click listener set on it and the
     * show listener set here drive the whole cancel flow.
     */
    public OrderProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_progress_dialog_layout);
        this.cancelBtn = findViewById(R.id.pay_progress_cancel);
        this.cancelBtn.setOnClickListener(this);
        setOnShowListener(this);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * After this 5000 ms delay the cancel button appears, unless removeMsg(1001) runs first.
     */
    private void showCancelBtnDelayed() {
        LogUtil.d(logTag, "send cancel btn");
        Message msg = new Message();
        msg.what = cancelMsgWhat;
        this.handler.sendMessageDelayed(msg, 5000L);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.pay_progress_cancel) {
                dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setCancelBtnVisibility(View.GONE);
        showCancelBtnDelayed();
    }

    public void setCancelBtnVisibility(int visibility) {
        if (this.cancelBtn != null) {
            this.cancelBtn.setVisibility(visibility);
        }
    }

    public void removeMsg(int msgWhat) {
        if (this.handler != null) {
            LogUtil.d(logTag, "remove cancel btn");
            this.handler.removeMessages(msgWhat);
        }
    }
}
