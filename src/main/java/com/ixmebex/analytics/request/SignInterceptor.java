/*
 * Signs outgoing OkHttp requests unless their URL contains an entry from TheoneConfigure's unsign
 * list. For a POST with a form body, the form fields are replaced by the signed parameter map from
 * ApiSecretParamFactory. Every other request keeps its body and gets config and signature values
 * appended as query parameters. The response body is then read fully and passed on as a new
 * in-memory body.
 */
package com.ixmebex.analytics.request;

import com.common.theone.https.ApiSecretParamFactory;
import com.common.theone.utils.ConfigUtils;
import com.ixmebex.analytics.TheoneConfigure;
import com.ixmebex.analytics.util.LogUtil;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送 请求的时候，根据请求来加密参数
 */
public final class SignInterceptor implements Interceptor {

    /**
     * Example: a POST form with crashJson goes down the form branch; a POST with a JSON body,
     * which is not a FormBody, falls through to the query-parameter branch.
     */
    private Request signRequest(Request oldRequest) {
        if (oldRequest.method().equals("POST")) {
            if (oldRequest.body() instanceof FormBody) {
                FormBody.Builder builder = new FormBody.Builder();
                FormBody formBody = (FormBody) oldRequest.body();
                Map<String, String> maps = new HashMap<>();
                for (int i = 0; i < formBody.size(); i++) {
                    maps.put(formBody.name(i), formBody.value(i));
                }
                // 根据当前的请求来加密参数
                Map<String, String> result = ApiSecretParamFactory.getSignRequestParams(maps, oldRequest.url().toString());
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
                Request.Builder newBuilder = oldRequest.newBuilder();
                // post() swaps in the new form body while keeping the original URL and headers.
                newBuilder.post(builder.build());
                return newBuilder.build();
            }
        }

        // Reached for every non-POST request and for any POST whose body is not a FormBody. The
        // signature here is computed from the URL alone.
        Map<String, String> result = ApiSecretParamFactory.getSignRequestParams(oldRequest.url().toString());
        HttpUrl.Builder urlBuilder = oldRequest.url().newBuilder();
        // 将SDKConfig参数直接传递给请求的地址
        urlBuilder.addQueryParameter("productId", ConfigUtils.getProductId());
        urlBuilder.addQueryParameter("vestId", ConfigUtils.getVestId());
        urlBuilder.addQueryParameter("channel", ConfigUtils.getChannel());
        urlBuilder.addQueryParameter("osType", ConfigUtils.getPhoneType());
        urlBuilder.addQueryParameter("udid", ConfigUtils.getUdid());
        urlBuilder.addQueryParameter("version", ConfigUtils.getVersionCode());
        urlBuilder.addQueryParameter("cipherTxt", result.get("cipherTxt"));
        urlBuilder.addQueryParameter("nonceStr", result.get("nonceStr"));
        urlBuilder.addQueryParameter("sign", result.get("sign"));
        urlBuilder.addQueryParameter("timestamp", result.get("timestamp"));
        urlBuilder.addQueryParameter("token", result.get("token"));

        Request.Builder newBuilder = oldRequest.newBuilder();
        // Reattaches the original method and body so that only the URL changes.
        newBuilder.method(oldRequest.method(), oldRequest.body());
        newBuilder.url(urlBuilder.build());
        return newBuilder.build();
    }

    /**
     * 是否需要拼接公共参数
     */
    private boolean needsSign(Request oldRequest) {
        // Uses a substring match, so a registered relative path such as
        // data-api/event/addBatchLog.do matches the full URL on any host.
        String url = oldRequest.url().toString();
        for (String unSignUrl : TheoneConfigure.getUnSignUrlList()) {
            if (url.contains(unSignUrl)) {
                LogUtil.debug("TheOneSDK", "isSignUrl------> 不需要加公参，url：" + url);
                return false;
            }
        }
        LogUtil.debug("TheOneSDK", "isSignUrl------> 需要加公参，url：" + url);
        return true;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // Requests whose URL matches the unsign list are passed on exactly as they were received.
        Request newRequest = needsSign(oldRequest) ? signRequest(oldRequest) : oldRequest;
        Response response = chain.proceed(newRequest);
        // 读取响应体后重新封装成新的响应
        byte[] bytes = response.body().bytes();
        // bytes() reads and consumes the original body, so the response is rebuilt around the
        // buffered copy to give later readers a body they can still read.
        Response.Builder responseBuilder = response.newBuilder();
        // The new body is given a null media type.
        responseBuilder.body(ResponseBody.create(null, bytes));
        return responseBuilder.build();
    }
}
