/*
 * Builds ApiService proxies through RxHttpUtils, each under a host key with its base URL. Default
 * and base calls share apiHostKey and the mutable baseUrl. The com and crash calls use the base
 * URL from ConfigUtils under separate keys.
 */
package com.ixmebex.analytics.request.api;

import android.text.TextUtils;

import com.common.theone.utils.ConfigUtils;
import com.ixmebex.analytics.TheoneConfigure;
import com.ixmebex.libs.netlib.RxHttpUtils;

public class ApiFactory {

    public static String apiHostKey = "host_api";

    public static String comApiHostKey = "HOST_COM_API";

    /**
     * 构建通用的baseUrl
     */
    public static String baseUrl = "http://data.example/";

    /**
     * Uses whatever baseUrl holds now, so it only sees the configured server URL after
     * createBaseApi has run once.
     */
    public static ApiService createDefaultApi() {
        return RxHttpUtils.createApi(apiHostKey, baseUrl, ApiService.class);
    }

    public static ApiService createBaseApi() {
        // The overwrite is static and lasts, so later createDefaultApi calls use the server URL as
        // well.
        if (!TextUtils.isEmpty(TheoneConfigure.getServerUrl())) {
            baseUrl = TheoneConfigure.getServerUrl();
        }
        return RxHttpUtils.createApi(apiHostKey, baseUrl, ApiService.class);
    }

    public static ApiService createComApi() {
        return RxHttpUtils.createApi(comApiHostKey, ConfigUtils.getBaseUrl(), ApiService.class);
    }

    public static ApiService createCrashApi() {
        // Same base URL as createComApi but registered under its own literal key.
        return RxHttpUtils.createApi("Host_Crash_Api_Key", ConfigUtils.getBaseUrl(), ApiService.class);
    }
}
