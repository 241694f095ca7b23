/*
 * Provides a shared Retrofit client for the WeChat API with two calls: exchanging an OAuth
 * authorization code for an access token, and fetching user info with that token and an openid.
 * The constructor builds an OkHttp client with a JSON header interceptor and a timing interceptor.
 * It then creates a Retrofit instance with lenient Gson and an RxJava2 adapter, bound to
 * WxApiServices. No token interceptor is added here.
 */
package com.ixmebex.login.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ixmebex.login.entity.WXTokenBean;
import com.ixmebex.login.entity.WXUserInfoBean;

import io.reactivex.Observable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class WeiXinApiRetrofit {
    private static WeiXinApiRetrofit apiRet;
    private WxApiServices commonApi;
    /**
     * Read only when an instance is constructed, so later changes do not affect an existing
     * instance.
     */
    public static String HOST_URL = "https://api.weixin.qq.com/";
    private final OkHttpClient mClient;

    /**
     * Public, so callers can build extra instances beside the one getInstance caches, and each
     * instance builds its own OkHttp client.
     */
    public WeiXinApiRetrofit() {
        // Timeouts are in seconds: 10 to connect, 60 to read and 60 to write.
        int CONNECT_TIMEOUT = 10;
        int READ_TIMEOUT = 60;
        int WRITE_TIMEOUT = 60;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // Added before the timing interceptor, so the timing interceptor sees the request with the
        // Content-Type header already added.
        clientBuilder.addInterceptor(new HeaderControlInterceptor());
        // Connects directly and ignores any proxy configured on the device.
        clientBuilder.proxy(Proxy.NO_PROXY);
        clientBuilder.addInterceptor(new LoggingInterceptor());
        mClient = clientBuilder.build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(HOST_URL);
        retrofitBuilder.client(mClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        commonApi = retrofit.create(WxApiServices.class);
    }


    /**
     * Creates the instance on the first call under a class lock. The second null test inside the
     * lock stops racing threads from both constructing one.
     */
    public static WeiXinApiRetrofit getInstance() {
        if (apiRet == null) {
            synchronized (WeiXinApiRetrofit.class) {
                if (apiRet == null) {
                    apiRet = new WeiXinApiRetrofit();
                }
            }
        }
        return apiRet;
    }

    /**
     * Fixes grant_type to authorization_code, the OAuth grant for exchanging a one-time code, so
     * callers pass only the app id, secret and code.
     */
    public Observable<WXTokenBean> getWXAccessToken(String appId, String secret, String code) {
        return commonApi.getWXAccessToken(appId, secret, code, "authorization_code");
    }

    /**
     * Passes the token and the user's openid straight through as query parameters.
     */
    public Observable<WXUserInfoBean> getWXUserInfo(String token, String openID) {
        return commonApi.getWXUserInfo(token, openID);
    }

    /**
     * Adds a JSON Content-Type header to each request and proceeds with the rebuilt copy.
     */
    class HeaderControlInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder request_builder = request.newBuilder();
            request_builder.addHeader("Content-Type", "application/json; charset=utf-8");
            Request new_request = request_builder.build();
            return chain.proceed(new_request);
        }
    }

    //格式化请求和响应信息的拦截器
    class LoggingInterceptor implements Interceptor {
        private static final String SINGLE_DIVIDER = "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.currentTimeMillis();
            String url = String.format("Sending %s request %s on %s%n%s", request.method(), request.url(),
                    chain.connection(), request.headers());
            Response response = chain.proceed(request);
            long t2 = System.currentTimeMillis();
            String time = t2 - t1 + "";
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            String.format("Received response for %s in %.1fms%n%s\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n %s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers(),
                    responseBody.string());
            return response;
        }
    }
}
