/*
 * Bridge object exposed to page JavaScript, where each @JavascriptInterface method can be called
 * from the page. UI actions (showing or hiding components, going back, dialogs, page jumps, key
 * storage) are passed unchanged to the OnInnerWebviewListener given at construction, and each does
 * nothing when that listener is null. The other methods answer directly from app config, ad config
 * or signing helpers. The two network methods start GET or POST requests, and a successful body
 * comes back to the page through the listener's OnRequestSuccess with the JS-supplied function
 * name.
 */
package com.common.theone.webview.interfaces;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.https.ApiSecretParamFactory;
import com.common.theone.interfaces.common.admodel.AdConfigRecommends;
import com.common.theone.interfaces.common.admodel.PreAdConfigs;
import com.common.theone.interfaces.common.model.RecommendListModel;
import com.common.theone.utils.ConfigUtils;
import com.common.theone.webview.OnInnerWebviewListener;
import com.common.theone.webview.network.NetworkRequestGet;
import com.common.theone.webview.network.NetworkRequestPost;
import com.common.theone.webview.network.OnRequestCallback;
import com.google.gson.Gson;
import com.ixmebex.analytics.TheoneclickAgent;
import com.ixmebex.analytics.event.TheoneEvent;

public class ComWebviewJsInterface {

    private final static String TAG = "ComWebviewJsInterface";

    /**
     * Receives every forwarded call; it may be null, so each use is guarded.
     */
    private OnInnerWebviewListener mOnInnerWebviewListener;

    public ComWebviewJsInterface(OnInnerWebviewListener listener){
        mOnInnerWebviewListener = listener;
    }

    /**
     * 隐藏自定义组件
     * @param data
     */
    @JavascriptInterface
    public void androidComponentHide(String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.androidComponentHide(data);
    }

    /**
     * 展示自定义组件
     * @param data
     */
    @JavascriptInterface
    public void androidComponentShow(String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.androidComponentShow(data);
    }

    @JavascriptInterface
    public void appBackPage(String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.appBackPage(data);
    }

    /**
     * 打开dialog
     * @param data
     */
    @JavascriptInterface
    public void dialog(String url, String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.dialog(url, data);
    }

    @JavascriptInterface
    public String getComArgs(){
        // Builds a plain query string of the common client fields with the user token appended
        // last, e.g. "channel=a&vestId=b&...&osType=f&token=t"; the values are concatenated as
        // they are, with no signing or URL encoding.
        String result = "channel="+ ConfigUtils.getChannel()
                +"&vestId="+ConfigUtils.getVestId()
                +"&productId="+ConfigUtils.getProductId()
                +"&version="+ConfigUtils.getVersionCode()
                +"&udid="+ConfigUtils.getUdid()
                +"&osType="+ConfigUtils.getPhoneType();

        String token = ConfigUtils.getUserToken();

        result += "&token="+token;

        return result;
    }

    @JavascriptInterface
    public String getComArgsParam(String data){
        // Same common fields without the token, followed by the caller's own query fragment, e.g.
        // data "page=2" gives "...&osType=f&page=2"; the whole string goes to encryptRequestUrl
        // and its result is returned to the page unchanged.
        String params = "channel="+ConfigUtils.getChannel()
                +"&vestId="+ConfigUtils.getVestId()
                +"&productId="+ConfigUtils.getProductId()
                +"&version="+ConfigUtils.getVersionCode()
                +"&udid="+ConfigUtils.getUdid()
                +"&osType="+ConfigUtils.getPhoneType()
                +"&"+data;

        String sign = ApiSecretParamFactory.encryptRequestUrl(params);
        return sign;
    }

    @JavascriptInterface
    public String getConfig(String data){
        String result = null;
        // The zone's recommend model is serialized with Gson; if serialization throws, the page
        // receives null.
        RecommendListModel recommendListModel = AdConfigRecommends.getInstance().getRecommendModel(data);
        try{
            result = new Gson().toJson(recommendListModel);
        }catch (Exception e){

        }
        return result;
    }

    @JavascriptInterface
    public String getKey(String data){
        // Returns an empty string, not null, when no listener is attached.
        if(mOnInnerWebviewListener != null) {
            return mOnInnerWebviewListener.getKey(data);
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public String getPreConfig(String zone, String key){
        String result = PreAdConfigs.getInstance().getValue(zone, key);
        return result;
    }

    @JavascriptInterface
    public boolean getSwitch(String zone){
        boolean isDisplay = false;
        // A zone with no recommend model counts as switched off, so the page gets false rather
        // than an error.
        RecommendListModel recommendListModel = AdConfigRecommends.getInstance().getRecommendModel(zone);
        if(recommendListModel == null) return isDisplay;
        isDisplay = recommendListModel.isDisplay();
        return isDisplay;
    }

    /**
     * 跳转到原生页面
     * @param className
     * @param data
     */
    @JavascriptInterface
    public void jumpAndroidPage(String className, String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.jumpAndroidPage(className, data);
    }

    /**
     * 跳转到网页页面
     * @param jump_url
     * @param back_url
     * @param is_return
     */
    @JavascriptInterface
    public void jumpWebView(String jump_url, String back_url, int is_return){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.jumpWebView(jump_url, back_url, is_return);
    }

    /**
     * 网络请求-Get 方式
     * @param url
     * @param type
     * @param data
     * @param functionName
     */
    @JavascriptInterface
    public void networkRequestGet(String url, String type, String data, String functionName){
        // Only success reaches the page: onError is empty, so a failed request leaves the JS
        // function named by functionName uncalled.
        new NetworkRequestGet().doRequestGet(url, type, data, new OnRequestCallback() {
            @Override
            public void onSuccess(String data) {
                if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.OnRequestSuccess(functionName, data);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 网络请求-Post 方式
     * @param url
     * @param type
     * @param data
     * @param functionName
     */
    @JavascriptInterface
    public void networkRequestPost(String url, String type, String data, String functionName){
        // As with GET, failures are dropped and only a successful body is delivered under
        // functionName.
        new NetworkRequestPost().doRequestPost(url, type, data, new OnRequestCallback() {
            @Override
            public void onSuccess(String data) {
                if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.OnRequestSuccess(functionName, data);
            }

            @Override
            public void onError() {

            }
        });
    }

    @JavascriptInterface
    public void onEvent(String event, String ext){
        try {
            // ext must be a JSON object string; its entries become the event's properties, and any
            // parse or reporting exception is printed and swallowed so the JS call returns
            // normally.
            JSONObject pathProperties = JSON.parseObject(ext);
            TheoneEvent theoneEvent = new TheoneEvent();
            theoneEvent.putAll(pathProperties);
            TheoneclickAgent.onEvent(TheoneSDKApplication.getContext(), event, theoneEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setKey(String data){
        if(mOnInnerWebviewListener != null) mOnInnerWebviewListener.setKey(data);
    }
}
