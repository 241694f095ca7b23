/*
 * Request body whose constructor takes a snapshot of the common and signing parameters, so each
 * instance carries its own timestamp, nonce and signature. The values are held in private fields
 * for whatever serializer builds the request body. Subclasses add their own payload fields.
 */
package com.ixmebex.analytics.network.model;

import com.common.theone.https.ApiSecretParamFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 自带公共参数与签名参数的请求体，用于不经 SignInterceptor 的 data-api 地址
 */
public class BaseSecurityCondition {

    private String productId;
    private String vestId;
    private String channel;
    private String osType;
    private String udid;
    private String version;
    private String token;
    private String timestamp;
    private String nonceStr;
    private String cipherTxt;
    private String sign;

    public BaseSecurityCondition() {
        // An empty form map leaves only the common and signing keys. A new instance is needed for
        // each request, because a reused one would resend an old timestamp and nonce.
        Map<String, String> params = ApiSecretParamFactory.getSignRequestParams(new HashMap<>(), null);
        productId = params.get("productId");
        vestId = params.get("vestId");
        channel = params.get("channel");
        osType = params.get("osType");
        udid = params.get("udid");
        version = params.get("version");
        token = params.get("token");
        timestamp = params.get("timestamp");
        nonceStr = params.get("nonceStr");
        cipherTxt = params.get("cipherTxt");
        sign = params.get("sign");
    }
}
