/*
 * Lazily created singleton wrapping a Retrofit service for the SDK server's token and ID-card
 * checks. The client uses the base URL from manifest meta-data, the OkHttp client from ApiManager,
 * a Gson converter from GsonAdapter and the RxJava 1 call adapter. Each call therefore returns an
 * Observable of a ResultBean that runs only when subscribed. The constructor reads the context
 * stored by TheoneSDKApplication, so the first getInstance call must come after that application's
 * onCreate.
 */
package com.common.theone.interfaces.common.factory;

import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.https.entity.ResultBean;
import com.common.theone.interfaces.common.model.ValidateBean;
import com.common.theone.utils.ConfigUtils;
import com.ixmebex.analytics.request.ApiManager;
import com.ixmebex.libs.netlib.gson.GsonAdapter;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * SDK 服务器的防沉迷接口，请求经 SignInterceptor 签名
 */
public class BaseFactory {

    /**
     * volatile so that a thread reading a non-null instance in double-checked locking sees a fully
     * constructed object.
     */
    private static volatile BaseFactory instance;

    private final BaseService service;

    interface BaseService {

        @GET("app/user/checkToken.do")
        Observable<ResultBean<ValidateBean>> checkToken();

        @FormUrlEncoded
        @POST("app/user/checkIdCard.do")
        Observable<ResultBean<ValidateBean>> checkIdCard(@Field("idCardData") String idCardData);
    }

    private BaseFactory() {
        // When the THEONE_BASE_URL meta-data is missing, ConfigUtils returns "", and Retrofit
        // throws here because a base URL must be a valid URL ending in "/".
        service = new Retrofit.Builder()
                .baseUrl(ConfigUtils.getBaseUrl())
                .client(ApiManager.createOkHttpClient(TheoneSDKApplication.getContext()))
                .addConverterFactory(GsonConverterFactory.create(GsonAdapter.buildGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(BaseService.class);
    }

    public static BaseFactory getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (BaseFactory.class) {
                if (instance == null) {
                    instance = new BaseFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 查询当前用户（token，没有时为设备）的实名认证状态
     */
    public Observable<ResultBean<ValidateBean>> checkToken() {
        // Sends a GET with no parameters; the token header and signing are added by the OkHttp
        // client's interceptors.
        return service.checkToken();
    }

    /**
     * 提交 RSA 加密后的姓名与身份证号
     */
    public Observable<ResultBean<ValidateBean>> checkIdCard(String encryptData) {
        // The caller passes the payload already encrypted; it goes out as the form field
        // idCardData of a URL-encoded POST.
        return service.checkIdCard(encryptData);
    }
}
