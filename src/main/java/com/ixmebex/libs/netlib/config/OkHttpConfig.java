/*
 * Wraps an OkHttpClient.Builder so callers set interceptors, timeouts in seconds and a debug flag
 * through chained calls, then build the client. The debug flag is read only in build, so it can be
 * set in any order relative to the other setters. The logging interceptor is added after every
 * interceptor passed in earlier.
 */
package com.ixmebex.libs.netlib.config;

import android.content.Context;

import com.ixmebex.analytics.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpClient 的配置，超时以秒计
 */
public class OkHttpConfig {

    public static class Builder {

        /**
         * Each setter writes straight into this builder, so a second call to the same timeout
         * setter overwrites the first.
         */
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        private boolean debug;

        public Builder(Context context) {
        }

        public Builder setAddInterceptor(Interceptor... interceptors) {
            for (Interceptor interceptor : interceptors) {
                // Application interceptors run in the order they were added, ahead of the debug
                // logger.
                builder.addInterceptor(interceptor);
            }
            return this;
        }

        public Builder setReadTimeout(long seconds) {
            builder.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setWriteTimeout(long seconds) {
            builder.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public Builder setConnectTimeout(long seconds) {
            builder.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        /**
         * 开启后记录每个请求与其应答码
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OkHttpClient build() {
            if (debug) {
                // Added last, so it sees the response after the other application interceptors
                // have run; it logs the method, URL and code, such as "GET <url> -> 200", under
                // tag RxHttpUtils.
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    // proceed throws on network failure, so a failed call is not logged here.
                    Response response = chain.proceed(request);
                    LogUtil.debug("RxHttpUtils", request.method() + " " + request.url() + " -> " + response.code());
                    return response;
                });
            }
            return builder.build();
        }
    }
}
