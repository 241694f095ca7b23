package com.ixmebex.login.net;

import c.a.c.f_2;
import c.a.c.g_2;

import com.common.theone.https.TokenRequestInterceptor;
import com.ixmebex.analytics.network.entity.ResultBean;

import f.b0;
import f.c0;
import f.d0;
import f.e0;
import f.v;
import f.w;
import f.y;

import i.n;
import i.q.b.h_2;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiRetrofit {
    private static ApiRetrofit apiRet;
    private ApiServices commonApi;
    public static String HOST_URL = "http://api.example/";
    private y mClient;

    private ApiRetrofit() {
        g_2 gsonBuilder = new g_2();
        gsonBuilder.b();
        f_2 gson = gsonBuilder.a();
        n.b_2 retrofitBuilder = new n.b_2();
        retrofitBuilder.a(HOST_URL);
        retrofitBuilder.a(getClient());
        retrofitBuilder.a(i.r.a.a_2.create(gson));
        retrofitBuilder.a(h_2.a());
        n retrofit = retrofitBuilder.a();
        commonApi = retrofit.a(ApiServices.class);
    }

    private y getClient() {
        int CONNECT_TIMEOUT = 10;
        int READ_TIMEOUT = 60;
        int WRITE_TIMEOUT = 60;
        y.b_2 clientBuilder = new y.b_2();
        clientBuilder.a(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.b(READ_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.c(WRITE_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.a(new HeaderControlInterceptor());
        clientBuilder.a(new TokenRequestInterceptor());
        clientBuilder.a(Proxy.NO_PROXY);
        clientBuilder.a(new LoggingInterceptor());
        mClient = clientBuilder.a();
        return mClient;
    }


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

    public d.a.g_2<ResultBean>
    loginApi(String url, Map<String, Object> map,boolean requestBody) {
        if (!requestBody){
            return commonApi.loginApi(url, map);
        }
        return commonApi.loginApiPost(url, generateRequestBody(map));
    }


    public static Map<String, c0> generateRequestBody(Map<String, Object> param) {
        Map<String, c0> requestBodyMap = new HashMap<>();
        for (String key : param.keySet()) {
            requestBodyMap.put(key, c0.a(w.a("multipart/form-data"), param.get(key) == null ? "" : param.get(key).toString()));
        }
        return requestBodyMap;
    }


    class HeaderControlInterceptor implements v {
        @Override
        public d0 intercept(v.a_2 chain) throws IOException {
            b0 request = chain.request();
            b0.a_2 request_builder = request.f();
            request_builder.a("Content-Type", "application/json; charset=utf-8");
            b0 new_request = request_builder.a();
            return chain.proceed(new_request);
        }
    }

    //格式化请求和响应信息的拦截器
    class LoggingInterceptor implements v {
        private static final String SINGLE_DIVIDER = "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

        @Override public d0 intercept(v.a_2 chain) throws IOException {
            b0 request = chain.request();

            long t1 = System.currentTimeMillis();
            String url = String.format("Sending %s request %s on %s%n%s", request.e(), request.g(),
                    chain.connection(), request.c());
            d0 response = chain.proceed(request);
            long t2 = System.currentTimeMillis();
            String time = t2 - t1 + "";
            e0 responseBody = response.h(1024 * 1024);
            String.format("Received response for %s in %.1fms%n%s\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n %s",
                            response.E().g(), (t2 - t1) / 1e6d, response.w(),
                            responseBody.string());
            return response;
        }
    }
}
