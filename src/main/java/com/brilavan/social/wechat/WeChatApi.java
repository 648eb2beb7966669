/*
 * Keeps the one IWXAPI the app uses to talk to WeChat. init creates and registers it after reading
 * four settings through Utils.get_meta. The static settings stay empty and api stays null until
 * init runs, so the query methods need init first.
 */
package com.brilavan.social.wechat;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's link to WeChat. Its ids come from the host app's settings (see Utils) on init.
 */
public class WeChatApi {

    /**
     * Each of these four is reset from its meta key on every init. WeChatPayTest overwrites
     * API_KEY after init, and the new value holds until the next init.
     */
    public static String APP_ID = "";
    public static String API_KEY = "";
    public static String MCH_ID = "";
    public static String NOTIFYURL = "";
    public static WeChatApi instance;
    public IWXAPI api;

    public interface InitCallback {
        void onInitFinish(boolean isSuccess);
    }

    public static WeChatApi getInstance() {
        if (instance == null) {
            instance = new WeChatApi();
        }
        return instance;
    }

    /**
     * Reads the WeChat settings, creates the IWXAPI and registers the app with WeChat; the callback
     * says whether WeChat took the registration.
     */
    public void init(Context context, InitCallback callback) {
        APP_ID = Utils.get_meta("wx_appid");
        API_KEY = Utils.get_meta("wx_apikey");
        MCH_ID = Utils.get_meta("wx_mchid");
        NOTIFYURL = Utils.get_meta("wx_notifyurl");
        // The third argument asks the SDK to check WeChat's signature.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // The callback gets this flag as it is, so a false registration still ends init with a
        // callback rather than an exception.
        boolean registered = api.registerApp(APP_ID);
        LogUtil.d("WeChatApi", "registerApp " + APP_ID + " = " + registered);
        callback.onInitFinish(registered);
    }

    /**
     * This throws NullPointerException before init, because api is only set there.
     */
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Whether the installed WeChat supports pay.
     */
    public boolean isWXAppSupportAPI() {
        // Compares the installed WeChat's API level with the SDK's pay minimum. A level equal to
        // the minimum passes; one below it fails, and WeChatPayTest expects that case to end the
        // pay with 微信版本过低.
        return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public IWXAPI getIWXAPI() {
        return api;
    }
}
