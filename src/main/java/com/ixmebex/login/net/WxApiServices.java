/*
 * Maps the two WeChat OAuth calls to POST requests on paths relative to the client's base URL.
 * Every argument is sent as a named query parameter and no request body is sent.
 */
package com.ixmebex.login.net;

import com.ixmebex.login.entity.WXTokenBean;
import com.ixmebex.login.entity.WXUserInfoBean;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WxApiServices {
    @POST("sns/oauth2/access_token")
    Observable<WXTokenBean> getWXAccessToken(
            @Query("appid") String appid, @Query("secret") String secret,
            @Query("code") String code, @Query("grant_type") String grant_type
    );


    @POST("sns/userinfo")
    Observable<WXUserInfoBean> getWXUserInfo(
            @Query("access_token") String accessToken, @Query("openid") String openID);
}
