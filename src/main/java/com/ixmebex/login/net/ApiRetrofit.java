/*
 * Provides one shared Retrofit client for the login backend and sends a caller's parameter map as
 * either a query-string POST or a multipart POST. getInstance builds the instance lazily and only
 * once. The constructor gets the OkHttp client from getClient, adds a lenient Gson converter and
 * an RxJava2 call adapter, and creates the ApiServices proxy that loginApi delegates to. Every
 * request passes through the header, token and timing interceptors in the order they were added.
 */
package com.ixmebex.login.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.common.theone.https.TokenRequestInterceptor;
import com.common.theone.https.entity.ResultBean;

import io.reactivex.Observable;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiRetrofit {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ApiRetrofit apiRet;
    private ApiServices commonApi;
    /**
     * Read only when the singleton is constructed, so assigning a new value after the first
     * getInstance call leaves the built Retrofit's base URL unchanged.
     */
    public static String HOST_URL = "http://api.example/";
    private OkHttpClient mClient;

    private ApiRetrofit() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing lets Gson accept slightly malformed JSON instead of failing the response
        // conversion.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(HOST_URL);
        retrofitBuilder.client(getClient());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        commonApi = retrofit.create(ApiServices.class);
    }

    private OkHttpClient getClient() {
        // Timeouts are in seconds: 10 to connect, and 60 each for reads and writes.
        int CONNECT_TIMEOUT = 10;
        int READ_TIMEOUT = 60;
        int WRITE_TIMEOUT = 60;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added: headers first, then the token
        // interceptor, and the timing interceptor last, which sees the request as the first two
        // left it.
        clientBuilder.addInterceptor(new HeaderControlInterceptor());
        clientBuilder.addInterceptor(new TokenRequestInterceptor());
        // Connects directly and ignores any proxy configured on the device.
        clientBuilder.proxy(Proxy.NO_PROXY);
        clientBuilder.addInterceptor(new LoggingInterceptor());
        mClient = clientBuilder.build();
        return mClient;
    }


    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two racing threads from each creating an instance.
     */
    public static ApiRetrofit getInstance() {
        if (apiRet == null) {
            synchronized (ApiRetrofit.class) {
                if (apiRet == null) {
                    apiRet = new ApiRetrofit();
                }
            }
        }
        return apiRet;
    }

    /**
     * With requestBody false, the map is sent as URL query parameters of a POST. With true, each
     * entry becomes a multipart part built by generateRequestBody.
     */
    public Observable<ResultBean>
    loginApi(String url, Map<String, Object> map,boolean requestBody) {
        if (!requestBody){
            return commonApi.loginApi(url, map);
        }
        return commonApi.loginApiPost(url, generateRequestBody(map));
    }


    /**
     * Converts each value with toString and wraps it as a multipart/form-data part, with null
     * becoming an empty string. For example, {age=3, nick=null} yields the parts "3" and "".
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, Object> param) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        for (String key : param.keySet()) {
            requestBodyMap.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), param.get(key) == null ? "" : param.get(key).toString()));
        }
        return requestBodyMap;
    }


    /**
     * Adds a JSON Content-Type header by rebuilding the request and proceeding with the copy.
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

        /**
         * Takes the wall-clock time around chain.proceed and peeks at up to 1 MiB of the body.
         * peekBody copies the bytes, so the body passed downstream is still unread for the
         * converter, and the response is returned as received.
         */
        @Override public Response intercept(Interceptor.Chain chain) throws IOException {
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
