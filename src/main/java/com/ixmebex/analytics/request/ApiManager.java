/*
 * Builds the shared Retrofit/OkHttp setup once and sends the SDK's network calls through it. init
 * configures the global RxHttpUtils client with SignInterceptor and Gson. Each report method then
 * picks an ApiService from ApiFactory, applies one of the scheduler transformers and subscribes
 * the caller's ResponseObserver. Three of the calls first register their endpoint path with
 * TheoneConfigure.addUnSignUrl, so SignInterceptor sends them unchanged; the other calls go out
 * signed.
 */
package com.ixmebex.analytics.request;

import android.content.Context;

import com.common.theone.model.AppSDKModel;
import com.ixmebex.analytics.TheoneConfigure;
import com.ixmebex.analytics.network.model.ABRequestParams;
import com.ixmebex.analytics.network.model.BaseSecurityCondition;
import com.ixmebex.analytics.network.model.EventBatchLogCondition;
import com.ixmebex.analytics.request.api.ApiFactory;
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

import java.util.List;

public class ApiManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never lets another thread see
     * a partly built object.
     */
    private volatile static ApiManager instance;

    /**
     * Takes the lock only while instance is still null, then checks again inside it so that two
     * racing threads create only one ApiManager.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    private ApiManager() {
    }

    /**
     * Returns without configuring anything while no Context is set. Configuration also runs only
     * while RxHttpUtils.instance is null, so later calls leave the first client setup in place.
     */
    private static void initRxHttp() {
        if (TheoneConfigure.getContext() == null) {
            return;
        }
        if (RxHttpUtils.instance == null) {
            RxHttpUtils
                    .getInstance()
                    .init(TheoneConfigure.getContext())
                    .config()
                    .setCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .setConverterFactory(ScalarsConverterFactory.create(), GsonConverterFactory.create(GsonAdapter.buildGson()))
                    .setOkClient(createOkHttpClient(TheoneConfigure.getContext()));
        }
    }

    /**
     * Every request through this client passes SignInterceptor, which decides per URL whether to
     * sign it. The read, write and connect timeouts are each set to 10.
     */
    public static OkHttpClient createOkHttpClient(Context context) {
        return new OkHttpConfig.Builder(context)
                .setAddInterceptor(new SignInterceptor())
                .setReadTimeout(10)
                .setWriteTimeout(10)
                .setConnectTimeout(10)
                .setDebug(true)
                .build();
    }

    /**
     * Must run after TheoneConfigure has a Context; until then initRxHttp does nothing.
     */
    public static void init() {
        initRxHttp();
    }

    /********************需要使用SDK运行的服务请在此添加**********************************/
    public <T> ObservableTransformer<T, T> ioSchedulers() {
        // Both subscription and delivery stay on io threads, so the observer's callbacks never run
        // on the Android main thread.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
            }
        };
    }

    public <T> ObservableTransformer<T, T> mainSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Work runs on the computation pool and results come back on the main thread, so
                // the observer may touch UI.
                return upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public <T> ObservableTransformer<T, T> backgroundSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Subscription and callbacks both run on the computation pool.
                return upstream.subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation());
            }
        };
    }

    /**
     * 批量上传事件日志
     */
    public void reportEventLogs(EventBatchLogCondition condition, ResponseObserver observer) {
        // Must be registered before the request is built, because SignInterceptor checks the
        // unsign list when the request passes through it.
        TheoneConfigure.addUnSignUrl("data-api/event/addBatchLog.do");
        // createBaseApi may first replace ApiFactory.baseUrl with the configured server URL.
        ApiFactory.createBaseApi().addBatchLog(condition).compose(ioSchedulers()).subscribe(observer);
    }

    /**
     * 下载上传规则
     */
    public void loadReportRules(ResponseObserver observer) {
        TheoneConfigure.addUnSignUrl("data-api/config/dataReportRule/load.do");
        BaseSecurityCondition condition = new BaseSecurityCondition();
        // The condition is sent exactly as created, with no fields set here.
        ApiFactory.createBaseApi().loadReportRule(condition).compose(backgroundSchedulers()).subscribe(observer);
    }

    /**
     * 为渠道统计提供激活接口
     */
    public void activate(String token, ResponseObserver observer) {
        // This path is not added to the unsign list, so the form field token is sent signed as a
        // FormBody.
        ApiFactory.createComApi().activate(token).compose(backgroundSchedulers()).subscribe(observer);
    }

    /**
     * 上传游戏内使用的sdk集合
     */
    public void reportSdkVersions(List<AppSDKModel> appSDKModels, ResponseObserver observer) {
        ApiFactory.createComApi().uploadSdkVersions(appSDKModels).compose(backgroundSchedulers()).subscribe(observer);
    }

    /**
     * 获取AB实验规划
     */
    public void loadAbExperiment(String expVar, ResponseObserver observer) {
        TheoneConfigure.addUnSignUrl("data-api/exp/plan/load.do");
        ABRequestParams params = new ABRequestParams();
        params.setExpVar(expVar);
        // Uses mainSchedulers, unlike the other calls, so the experiment plan arrives on the main
        // thread.
        ApiFactory.createDefaultApi().loadExpPlan(params).compose(mainSchedulers()).subscribe(observer);
    }

    /**
     * 上传Crash相关
     */
    public void reportCrash(String crashJson, ResponseObserver observer) {
        // Not in the unsign list, so the form-encoded crashJson field goes through
        // SignInterceptor's form-signing branch.
        ApiFactory.createCrashApi().uploadCrash(crashJson).compose(backgroundSchedulers()).subscribe(observer);
    }
}
