/*
 * Lazily created singleton that configures the shared RxHttpUtils client once and issues the web
 * bridge's GET and POST calls through ComApiHelper. Each call builds an observable for the given
 * base URL, runs the work on the computation scheduler, delivers results on the Android main
 * thread and subscribes the caller's ResponseObserver.
 */
package com.common.theone.webview.network;

import android.content.Context;

import com.common.theone.base.TheoneSDKApplication;
import com.common.theone.webview.network.api.ComApiHelper;
import com.google.gson.JsonObject;
import com.ixmebex.libs.netlib.RxHttpUtils;
import com.ixmebex.libs.netlib.config.OkHttpConfig;
import com.ixmebex.libs.netlib.gson.GsonAdapter;
import com.ixmebex.libs.netlib.observer.ResponseObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.Map;

/**
 * 网络请求
 */
public class NetworkRequest {

    /**
     * volatile so the double-checked locking in get() never hands out a partly constructed
     * instance.
     */
    private static volatile NetworkRequest mInstance;

    private NetworkRequest(){
        initRxHttpConfig();
    }

    public static NetworkRequest get(){
        // The first check avoids locking once the instance is set; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if(mInstance == null){
            synchronized (NetworkRequest.class){
                if(mInstance == null){
                    mInstance = new NetworkRequest();
                }
            }
        }
        return mInstance;
    }

    private OkHttpClient createOKHttpClient(Context context) {
        return new OkHttpConfig.Builder(context)
                .setReadTimeout(30)
                .setWriteTimeout(30)
                .setConnectTimeout(30)
                .setDebug(true).build();
    }

    private void initRxHttpConfig() {
        // Configuration runs only from the constructor, so once per process. If the application
        // context is still null at the first get(), this class never configures RxHttpUtils later,
        // and an RxHttpUtils instance that already exists is left untouched.
        if (TheoneSDKApplication.getContext() == null) return;
        if (RxHttpUtils.instance != null) return;
        // Both a scalars and a Gson converter are registered, so String responses, as the
        // ResponseObserver<String> callers expect, can be read as raw text while other types go
        // through Gson.
        RxHttpUtils.getInstance().init(TheoneSDKApplication.getContext()).config()
                .setCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .setConverterFactory(ScalarsConverterFactory.create(), GsonConverterFactory.create(GsonAdapter.buildGson()))
                .setOkClient(createOKHttpClient(TheoneSDKApplication.getContext()));
    }

    public <T> ObservableTransformer<T,T> buildTransFormerMain(){
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public void networkRequestGet(String baseUrl, Map<String, Object> hashMap, ResponseObserver observer){
        ComApiHelper.getUrl(baseUrl).networkRequestGet(hashMap).compose(buildTransFormerMain()).subscribe(observer);
    }

    public void networkRequestPost(String baseUrl, JsonObject jsonObject, ResponseObserver observer){
        ComApiHelper.getUrl(baseUrl).networkRequestPost(jsonObject).compose(buildTransFormerMain()).subscribe(observer);
    }

    public void networkRequestPost(String baseUrl, Map<String, Object> hashMap, ResponseObserver observer){
        ComApiHelper.getUrl(baseUrl).networkRequestPost(hashMap).compose(buildTransFormerMain()).subscribe(observer);
    }
}
