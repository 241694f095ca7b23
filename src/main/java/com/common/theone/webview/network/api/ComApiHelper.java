/*
 * Retrofit service for requests that a web page sends to a URL it supplies. Every method uses the
 * path ".", so the request goes to the base URL's own directory. encoded = true tells Retrofit not
 * to encode the map values again, since signing values arrive already URL-encoded. The service
 * offers a GET with a query map, a POST with a JSON body, and a form POST.
 */
package com.common.theone.webview.network.api;

import com.google.gson.JsonObject;
import com.ixmebex.libs.netlib.RxHttpUtils;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 网页发起的请求：地址即 baseUrl 本身，参数中签名的值已经 URL 编码
 */
public class ComApiHelper {

    public interface ComApiService {

        /**
         * With "." the relative path resolves to the base URL's directory; a base ending in /a/b/
         * is requested as /a/b/.
         */
        @GET(".")
        Observable<String> networkRequestGet(@QueryMap(encoded = true) Map<String, Object> params);

        @POST(".")
        Observable<String> networkRequestPost(@Body JsonObject body);

        @FormUrlEncoded
        @POST(".")
        Observable<String> networkRequestPost(@FieldMap(encoded = true) Map<String, Object> params);
    }

    public static ComApiService getUrl(String baseUrl) {
        return RxHttpUtils.createApi(baseUrl, baseUrl, ComApiService.class);
    }
}
