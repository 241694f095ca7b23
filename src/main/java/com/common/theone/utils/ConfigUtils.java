/*
 * Supplies app settings from the host manifest's meta-data and per-device values stored in a
 * private SharedPreferences file. Every method except getPhoneType reads through the context
 * stored by TheoneSDKApplication, so calls before its onCreate have no context. Meta-data lookups
 * and the version code fall back to "" on failure. The token is read from preferences with "" as
 * the default. The device id is generated on first use and then reused.
 */
package com.common.theone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.theone.base.TheoneSDKApplication;

import java.util.UUID;

/**
 * The SDK's settings, read from the host's manifest meta-data, and the device's own values.
 */
public class ConfigUtils {

    private static final String PREFS_NAME = "theone_sdk";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UDID = "udid";

    public static String getChannel() {
        return getMetaData("THEONE_CHANNEL");
    }

    public static String getVestId() {
        return getMetaData("THEONE_VEST_ID");
    }

    public static String getProductId() {
        return getMetaData("THEONE_PRODUCT_ID");
    }

    /**
     * SDK 服务器地址
     */
    public static String getBaseUrl() {
        return getMetaData("THEONE_BASE_URL");
    }

    public static String getSecretSalt() {
        return getMetaData("THEONE_SECRET_SALT");
    }

    public static String getPhoneType() {
        return "android";
    }

    public static String getVersionCode() {
        Context context = TheoneSDKApplication.getContext();
        try {
            // versionCode is the manifest's integer version, returned as a decimal string, e.g. 12
            // becomes "12".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备唯一标识，首次生成后保存
     */
    public static synchronized String getUdid() {
        SharedPreferences prefs = getPreferences();
        String udid = prefs.getString(KEY_UDID, "");
        // An empty stored value means no id exists yet. A UUID such as
        // 123e4567-e89b-12d3-a456-426614174000 loses its dashes and becomes 32 hex characters. The
        // method is synchronized so two concurrent first calls cannot generate and store two
        // different ids. apply() updates the in-memory preferences at once, so later reads see the
        // id even before it reaches disk.
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    public static String getUserToken() {
        // Returns "" when no token has been stored, which TokenRequestInterceptor treats as "send
        // no header".
        return getPreferences().getString(KEY_TOKEN, "");
    }

    private static SharedPreferences getPreferences() {
        return TheoneSDKApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取宿主 manifest 中的 meta-data 配置，没有时为空串
     */
    public static String getMetaData(String key) {
        Context context = TheoneSDKApplication.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get returns the typed value Android parsed from the manifest, so numeric
            // meta-data such as 1001 comes back as an Integer and becomes "1001" through
            // String.valueOf.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
