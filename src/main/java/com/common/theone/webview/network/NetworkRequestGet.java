/*
 * Turns a bridge GET call into a signed form-style request. The common client fields are signed,
 * the signed pairs are merged into the page's JSON data, and the resulting map is passed to
 * NetworkRequest's GET call. Only the exact type "multipart/form-data" sends anything.
 */
package com.common.theone.webview.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.theone.https.ApiSecretParamFactory;
import com.common.theone.utils.ConfigUtils;
import com.ixmebex.libs.netlib.observer.ResponseObserver;

import java.util.Map;

/**
 * GET 请求
 */
public class NetworkRequestGet {


    private void doRequestGetForm(String url, String data, final OnRequestCallback callback){
        //拼接默认参数-get请求参数签名
        String params = "channel="+ ConfigUtils.getChannel()
                +"&vestId="+ConfigUtils.getVestId()
                +"&productId="+ConfigUtils.getProductId()
                +"&version="+ConfigUtils.getVersionCode()
                +"&udid="+ConfigUtils.getUdid()
                +"&osType="+ConfigUtils.getPhoneType();

        // For null or empty data fastjson returns null, which is replaced by an empty object so
        // only the signed fields are sent.
        JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject == null) jsonObject = new JSONObject();

        String sign = ApiSecretParamFactory.encryptRequestUrl(params);

        Map<String, Object> hashMap = getStringMap(sign, jsonObject);


        NetworkRequest.get().networkRequestGet(url, hashMap, new ResponseObserver<String>() {
            @Override
            protected void onError(String errorMsg) {
                if(callback != null) callback.onError();
            }

            @Override
            protected void onSuccess(String data) {
                // fastjson serializes the String body as a JSON string literal, so a body {"a":1}
                // reaches the callback as "{\"a\":1}", with quotes and escapes.
                String result = JSON.toJSONString(data);
                if(callback != null) callback.onSuccess(result);
            }
        });
    }

    private void doRequestGetJson(String url, String data, final OnRequestCallback callback){
        // JSON 方式的 GET 请求不做处理
    }

    /**
     * Splits a k=v&k=v string into the given map, overwriting entries with the same key. A piece
     * without exactly one '=' and a non-empty value, such as "a=b=c" or "a=", is skipped.
     */
    private Map<String, Object> getStringMap(String signedParams, Map<String, Object> map) {
        try {
            String[] parts = signedParams.split("&");
            for (String part : parts) {
                String[] pair = part.split("=");
                if (pair.length == 2) {
                    String key = pair[0];
                    String value = pair[1];
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return map;
    }

    public void doRequestGet(String url, String type, String data, OnRequestCallback callback) {
        // A trailing slash is added only to non-empty URLs; a type other than the two listed sends
        // nothing and never calls the callback.
        if(!TextUtils.isEmpty(url) && !url.endsWith("/")){
            url += "/";
        }

        if(TextUtils.equals("multipart/form-data", type)){
            doRequestGetForm(url, data, callback);
        }else if(TextUtils.equals("application/json", type)){
            doRequestGetJson(url, data, callback);
        }
    }
}
