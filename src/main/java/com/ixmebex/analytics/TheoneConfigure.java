/*
 * Settings for the analytics module. The context and the data server URL come from the SDK's
 * shared configuration. A process-wide list records URLs whose requests carry their own signing
 * fields.
 */
package com.ixmebex.analytics;

import android.content.Context;

import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.utils.ConfigUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计模块的配置
 */
public class TheoneConfigure {

    /**
     * Copy-on-write, so readers iterating the list never get a ConcurrentModificationException
     * while URLs are being added.
     */
    private static final List<String> unSignUrlList = new CopyOnWriteArrayList<>();

    public static Context getContext() {
        return TheoneSDKApplication.getContext();
    }

    /**
     * 数据服务器地址
     */
    public static String getServerUrl() {
        return ConfigUtils.getMetaData("THEONE_DATA_URL");
    }

    /**
     * 不经 SignInterceptor 签名的地址（其请求体自带签名参数）
     */
    public static void addUnSignUrl(String url) {
        if (!unSignUrlList.contains(url)) {
            unSignUrlList.add(url);
        }
    }

    /**
     * Returns the live list itself, so callers also see URLs added later.
     */
    public static List<String> getUnSignUrlList() {
        return unSignUrlList;
    }
}
