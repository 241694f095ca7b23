/*
 * Holder for the user-info reply, with fields named as its JSON keys; only openid, nickname and
 * errcode have getters, and errcode stays 0 unless the reply sets it.
 */
package com.ixmebex.login.entity;

import java.util.List;

/**
 * 微信 sns/userinfo 的应答
 */
public class WXUserInfoBean {

    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;
    private int errcode;
    private String errmsg;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getErrcode() {
        return errcode;
    }
}
