/*
 * Builds the signing parameters for SDK requests and attaches them to a form map or a query
 * string. Signing reads the stored user token, the current time in milliseconds and a fresh nonce,
 * and joins them sorted by key. It RSA-encrypts that text into cipherTxt, then MD5-hashes
 * cipherTxt plus the configured salt into sign. The form variant first adds app and device fields
 * from ConfigUtils and then merges the signing map. encryptRequestUrl appends the signing map
 * alone to an existing query string.
 */
package com.common.theone.https;

import com.common.theone.utils.ConfigUtils;
import com.common.theone.utils.encrypt.Md5Utils;
import com.common.theone.utils.encrypt.RsaEncryptUtils;
import com.common.theone.utils.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求签名参数：cipherTxt = RSA(token、timestamp、nonceStr 排序拼接)，sign = MD5(cipherTxt + salt)
 */
public class ApiSecretParamFactory {

    /**
     * 签名参数：cipherTxt、nonceStr、sign、timestamp、token
     */
    public static Map<String, String> getSignRequestParams(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("token", ConfigUtils.getUserToken());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("nonceStr", StringUtils.getNonceStr());
        // At this point params holds only token, timestamp and nonceStr, so cipherTxt covers
        // exactly those three, e.g. "nonceStr=Ab3…&timestamp=1700000000000&token=xyz".
        String cipherTxt = RsaEncryptUtils.rsaEncryptByPublicKey(StringUtils.concatSignString(params));
        params.put("cipherTxt", cipherTxt);
        params.put("sign", Md5Utils.string2MD5(cipherTxt + ConfigUtils.getSecretSalt()));
        return params;
    }

    /**
     * 表单参数加上公共参数与签名参数
     */
    public static Map<String, String> getSignRequestParams(Map<String, String> formParams, String url) {
        Map<String, String> params = new HashMap<>(formParams);
        params.put("productId", ConfigUtils.getProductId());
        params.put("vestId", ConfigUtils.getVestId());
        params.put("channel", ConfigUtils.getChannel());
        params.put("osType", ConfigUtils.getPhoneType());
        params.put("udid", ConfigUtils.getUdid());
        params.put("version", ConfigUtils.getVersionCode());
        // Merged last, so a formParams entry named like a signing key, such as "sign", is
        // overwritten by the freshly computed value.
        params.putAll(getSignRequestParams(url));
        return params;
    }

    /**
     * 在 k=v&k=v 形式的参数后拼接签名参数，签名参数的值经过 URL 编码
     */
    public static String encryptRequestUrl(String params) {
        StringBuilder builder = new StringBuilder(params);
        try {
            // Only the signing keys are appended, not productId, channel and the other common
            // fields, and each value is URL-encoded as UTF-8, e.g. "a=1" becomes
            // "a=1&token=…&sign=…".
            for (Map.Entry<String, String> entry : getSignRequestParams(params).entrySet()) {
                builder.append('&').append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the query string is returned exactly as passed in, with no
            // signing parameters appended.
            return params;
        }
        return builder.toString();
    }
}
