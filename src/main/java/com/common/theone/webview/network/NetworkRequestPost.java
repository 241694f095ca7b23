/*
 * Turns a bridge POST call into a request through NetworkRequest in one of two shapes chosen by
 * the type string. "multipart/form-data" signs the common client fields with encryptRequestUrl and
 * merges the resulting pairs into the page's data map. "application/json" adds the client fields
 * and token to the page's JSON object, together with an RSA-encrypted cipher of token, timestamp
 * and nonce and an MD5 sign over that cipher plus a secret salt. Responses reach OnRequestCallback
 * as JSON string literals.
 */
package com.common.theone.webview.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.theone.https.ApiSecretParamFactory;
import com.common.theone.utils.ConfigUtils;
import com.common.theone.utils.encrypt.Md5Utils;
import com.common.theone.utils.encrypt.RsaEncryptUtils;
import com.common.theone.utils.string.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixmebex.analytics.util.LogUtil;
import com.ixmebex.libs.netlib.observer.ResponseObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * post 请求
 */
public class NetworkRequestPost {

    private void doRequestPostForm(String url, String data, final OnRequestCallback callback){
        String params = "channel="+ConfigUtils.getChannel()
                +"&vestId="+ConfigUtils.getVestId()
                +"&productId="+ConfigUtils.getProductId()
                +"&version="+ConfigUtils.getVersionCode()
                +"&udid="+ConfigUtils.getUdid()
                +"&osType="+ConfigUtils.getPhoneType();

        String sign = ApiSecretParamFactory.encryptRequestUrl(params);

        // A null result for empty or missing data is replaced by an empty object, so the request
        // still carries the signed fields.
        JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject == null) jsonObject = new JSONObject();

        Map<String, Object> hashMap = getStringMap(sign, jsonObject);

        NetworkRequest.get().networkRequestPost(url, hashMap, new ResponseObserver<String>() {
            @Override
            protected void onError(String errorMsg) {
                if(callback != null) callback.onError();
            }

            @Override
            protected void onSuccess(String data) {
                String result = JSON.toJSONString(data);
                if(callback != null) callback.onSuccess(result);
            }
        });
    }

    private void doRequestPostJson(String url, String data, final OnRequestCallback callback){
        JsonObject jsonObject = null;
        try{
            // If data is null, empty or not a JSON object, the parse or the first put throws. The
            // catch then leaves jsonObject null, and the caller gets onError instead of a request.
            JSONObject jsOject = JSON.parseObject(data);
            jsOject.put("channel", ConfigUtils.getChannel());
            jsOject.put("vestId", ConfigUtils.getVestId());
            jsOject.put("productId", ConfigUtils.getProductId());
            jsOject.put("version", ConfigUtils.getVersionCode());
            jsOject.put("token", ConfigUtils.getUserToken());
            jsOject.put("osType", ConfigUtils.getPhoneType());
            jsOject.put("udid", ConfigUtils.getUdid());
            // The nonce and timestamp sent in the body are the same values sealed inside
            // cipherTxt, and the sign is derived from that cipher; a fresh pair is made for each
            // request.
            String nonceStr = StringUtils.getNonceStr();
            long timestamp = System.currentTimeMillis();
            String cipherTxt = createCipherTxt(nonceStr, timestamp);
            jsOject.put("cipherTxt", cipherTxt);
            jsOject.put("sign", getSign(cipherTxt));
            jsOject.put("nonceStr", nonceStr);
            jsOject.put("timestamp", timestamp);
            // The fastjson object is read again as a Gson JsonObject because NetworkRequest's JSON
            // POST takes that type.
            jsonObject = new Gson().fromJson(jsOject.toString(), JsonObject.class);
        }catch (Exception e){
        }

        if(jsonObject == null) {
            if(callback != null) callback.onError();
            return;
        }

        NetworkRequest.get().networkRequestPost(url, jsonObject, new ResponseObserver<String>() {
            @Override
            protected void onError(String errorMsg) {
                if(callback != null) callback.onError();
            }

            @Override
            protected void onSuccess(String data) {
                String result = JSON.toJSONString(data);
                if(callback != null) callback.onSuccess(result);
            }
        });
    }


    private static String createCipherTxt(String nonceStr, long timestamp) {
        // The cipher covers the token, the timestamp in milliseconds as text, and the nonce.
        // StringUtils.concatSignString joins them into one string before RSA encryption with the
        // public key.
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("token", ConfigUtils.getUserToken());
        signMap.put("timestamp", timestamp + "");
        signMap.put("nonceStr", nonceStr);
        return getCipherTxt(signMap);
    }

    private static String getCipherTxt(Map<String, String> signMap) {
        String cipherText = StringUtils.concatSignString(signMap);
        return RsaEncryptUtils.rsaEncryptByPublicKey(cipherText);
    }

    private static String getSign(String cipherTxt) {
        // The salt is appended after the cipher text, e.g. cipher "X" and salt "S" are hashed as
        // "XS".
        String strSign = cipherTxt + ConfigUtils.getSecretSalt();
        String sign = Md5Utils.string2MD5(strSign);
        LogUtil.log("EventBatchLogCondition", "getSign：" + sign);
        return sign;
    }

    /**
     * Same parsing as in NetworkRequestGet: k=v pieces overwrite matching keys of the page data,
     * and pieces without exactly one '=' and a value are skipped.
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

    public void doRequestPost(String url, String type, String data, final OnRequestCallback callback) {
        // Unlike GET, an empty URL returns at once without calling back; a type other than the two
        // listed likewise sends nothing.
        if(TextUtils.isEmpty(url)) return;

        if(!url.endsWith("/")){
            url += "/";
        }

        if(TextUtils.equals("multipart/form-data", type)){
            doRequestPostForm(url, data, callback);
        }else if(TextUtils.equals("application/json", type)){
            doRequestPostJson(url, data, callback);
        }
    }
}
