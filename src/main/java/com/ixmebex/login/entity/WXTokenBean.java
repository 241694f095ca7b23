/*
 * Holder for the token reply, with fields named exactly as the reply's JSON keys; only the token,
 * openid and errcode have getters, and errcode reads 0 when the reply leaves it out.
 */
package com.ixmebex.login.entity;

/**
 * 微信 sns/oauth2/access_token 的应答
 */
public class WXTokenBean {

    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
    private int errcode;
    private String errmsg;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public int getErrcode() {
        return errcode;
    }
}
