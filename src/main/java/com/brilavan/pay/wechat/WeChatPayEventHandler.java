/*
 * Passes WeChat's callbacks on to the pay code. Requests are only logged, and a response reaches
 * the WeChatPayApi singleton only when it answers a pay, so other response types are dropped.
 */
package com.brilavan.pay.wechat;

import com.brilavan.core.common.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Takes what WeChat sends back to the pay entry activity and hands pay answers to WeChatPayApi.
 */
public class WeChatPayEventHandler implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        // Nothing here acts on a request from WeChat; only its type is logged under WeChatPayApi's
        // tag.
        LogUtil.d(WeChatPayApi.logTag, "WeChatPayEventHandler onReq type = " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        // WeChatPayTest drives this with errCodes 0, -1 and -2 and expects success, fail and
        // cancel in turn.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChatPayApi.getInstance().onResp_Pay(resp);
        }
    }
}
