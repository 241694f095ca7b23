package com.ixmebex.login.net;

import com.ixmebex.login.entity.WXTokenBean;
import com.ixmebex.login.entity.WXUserInfoBean;

import d.a.g_2;

import i.s.n;
import i.s.s;

public interface WxApiServices {
    @n("sns/oauth2/access_token")
    g_2<WXTokenBean> getWXAccessToken(
            @s("appid") String appid, @s("secret") String secret,
            @s("code") String code, @s("grant_type") String grant_type
    );


    @n("sns/userinfo")
    g_2<WXUserInfoBean> getWXUserInfo(
            @s("access_token") String accessToken, @s("openid") String openID);
}
