/*
 * Declares the two login endpoints as Retrofit POST calls that take their path from the @Url
 * argument. One sends its parameters in the query string and the other sends them as multipart
 * parts.
 */
package com.ixmebex.login.net;

import com.common.theone.https.entity.ResultBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface ApiServices {
    @POST
    Observable<ResultBean> loginApi(
            @Url String url, @QueryMap Map<String, Object> map
    );

    @Multipart
    @POST
    Observable<ResultBean> loginApiPost(
            @Url String url, @PartMap Map<String, RequestBody> map
    );
}
