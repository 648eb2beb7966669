package com.brilavan.pay.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.libPay.WeChat.R;
import com.brilavan.core.common.utils.LogUtil;

public class OrderProgressDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {
    public Button cancelBtn;
    public final int cancelMsgWhat = 1001;
    public Handler handler = new Handler() {

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1001 && OrderProgressDialog.this.cancelBtn != null && !OrderProgressDialog.this.cancelBtn.isShown()) {
                    LogUtil.d("pay-wechat", "show cancel btn");
                    OrderProgressDialog.this.setCancelBtnVisibility(0);
                }
            }
        }
    };
    public final String logTag = "pay-wechat";

    public OrderProgressDialog(@NonNull Context context) {
        this(context, R.style.PayDialogStyle);
    }

    public OrderProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_progress_dialog_layout);
        this.cancelBtn = (Button) findViewById(R.id.pay_progress_cancel);
        this.cancelBtn.setOnClickListener(this);
        setOnShowListener(this);
        getWindow().setGravity(17);
    }

    @Override // android.app.Dialog
    public void dismiss() {
        super.dismiss();
    }

    private void showCancelBtnDelayed() {
        LogUtil.d("pay-wechat", "send cancel btn");
        Message msg = new Message();
        msg.what = 1001;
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

    @Override // android.app.Dialog
    public void onBackPressed() {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setCancelBtnVisibility(8);
        showCancelBtnDelayed();
    }

    public void setCancelBtnVisibility(int visibility) {
        Button button = this.cancelBtn;
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void removeMsg(int msgWhat) {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            LogUtil.d("pay-wechat", "remove cancel btn");
            handler2.removeMessages(msgWhat);
        }
    }
}
