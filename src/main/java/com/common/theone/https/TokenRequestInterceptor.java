/*
 * OkHttp interceptor that adds the stored user token as a "token" header on every request.
 * ConfigUtils returns "" rather than null when no token is saved, and in that case the request
 * passes through unchanged with no header.
 */
package com.common.theone.https;

import android.text.TextUtils;

import com.common.theone.utils.ConfigUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给请求加上用户的 token 头
 */
public class TokenRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = ConfigUtils.getUserToken();
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("token", token).build());
    }
}
