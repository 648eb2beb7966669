/*
 * Reads settings and device ids through CoreManager's context. get_meta is the core: it looks up
 * the app's own ApplicationInfo with meta-data and returns the named entry as text. The named
 * getters each read one key through it. The device ids come from Settings.Secure and
 * TelephonyManager, with a null value or a refused permission turned into "". CoreManager.init
 * must run first, or each read throws NullPointerException on the missing context.
 */
package com.brilavan.core.kinetic.common.param;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * App and device values for the SDK. The app values are the host app's settings: meta-data in
 * its AndroidManifest.xml, read through the context set on CoreManager. A missing value is "".
 */
public class Utils {

    public static final String TAG = "Utils";

    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    /**
     * One setting of the host app: its manifest meta-data under that name.
     */
    public static String get_meta(String name) {
        try {
            Context context = context();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A null metaData bundle means the manifest declares no meta-data at all.
            // String.valueOf turns a number entry into text, for example an integer 90010 into
            // "90010".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "no settings: " + e);
            return "";
        }
    }

    public static String get_appid() {
        return get_meta("appid");
    }

    public static String get_appkey() {
        return get_meta("appkey");
    }

    public static String get_appname() {
        return get_meta("appname");
    }

    public static String get_prjid() {
        return get_meta("prjid");
    }

    public static String get_lsn() {
        return get_meta("lsn");
    }

    public static String get_mmid() {
        return get_meta("mmid");
    }

    public static String getChannel() {
        return get_meta("channel");
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    /**
     * URL of a server of the SDK: http://{sub}.{host setting}{path}.
     */
    public static String getHostUrl(String sub, String path) {
        // With no host setting, get_meta gives "", so the dot is followed directly by the path.
        return "http://" + sub + "." + get_meta("host") + path;
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can answer null when ANDROID_ID is unset, and that becomes "".
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String get_imei() {
        try {
            // Without the phone permission getImei throws SecurityException, which is answered
            // with "" like a missing IMEI.
            String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String get_imsi() {
        try {
            String imsi = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The device's id: its IMEI, or its android id where the IMEI can't be read.
     */
    public static String get_dnid() {
        String imei = get_imei();
        // An empty IMEI, whether refused or absent, falls back to ANDROID_ID, which can itself be
        // "".
        return imei.isEmpty() ? get_androidid() : imei;
    }
}
