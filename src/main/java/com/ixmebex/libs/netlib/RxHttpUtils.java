/*
 * Keeps one shared Retrofit setup on the singleton and builds API interfaces from it, caching one
 * Retrofit per server key. The setup is an OkHttpClient, a call adapter factory and converter
 * factories, each set through chained setters. The setters must run before the first createApi for
 * a key, because the cached Retrofit keeps the values it was built with until that key's base URL
 * changes. init and config only return the instance. Downloads use a separate default OkHttpClient
 * on the io scheduler and hand the open body to an observer.
 */
package com.ixmebex.libs.netlib;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 网络库入口：init(context).config() 配置一次，之后按 key 创建各服务器的接口
 */
public class RxHttpUtils {

    /**
     * Created lazily by getInstance, and createApi reads the client and factories from whatever
     * instance this field holds.
     */
    public static RxHttpUtils instance;

    /**
     * Maps a server key to the Retrofit built for it; reads and writes happen only inside the
     * synchronized createApi, under the class lock.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * Default client used only by downloadFile, so interceptors and timeouts given to setOkClient
     * do not apply to downloads.
     */
    private static final OkHttpClient downloadClient = new OkHttpClient();

    private OkHttpClient okClient;
    private CallAdapter.Factory callAdapterFactory;
    /**
     * setConverterFactory appends here and nothing clears it, so repeated calls add factories in
     * order, and Retrofit consults them in that order.
     */
    private final List<Converter.Factory> converterFactories = new ArrayList<>();

    public static synchronized RxHttpUtils getInstance() {
        if (instance == null) {
            instance = new RxHttpUtils();
        }
        return instance;
    }

    /**
     * 客户端为全局共用，不保存 context
     */
    public RxHttpUtils init(Context context) {
        return this;
    }

    public RxHttpUtils config() {
        return this;
    }

    public RxHttpUtils setCallAdapterFactory(CallAdapter.Factory factory) {
        callAdapterFactory = factory;
        return this;
    }

    public RxHttpUtils setConverterFactory(Converter.Factory... factories) {
        for (Converter.Factory factory : factories) {
            converterFactories.add(factory);
        }
        return this;
    }

    public RxHttpUtils setOkClient(OkHttpClient client) {
        okClient = client;
        return this;
    }

    /**
     * 每个 key 一个 Retrofit；该 key 的 baseUrl 变化时重建
     */
    public static synchronized <T> T createApi(String key, String baseUrl, Class<T> cls) {
        Retrofit retrofit = retrofits.get(key);
        // The check compares the string form of the cached parsed URL with the passed text, so the
        // caller's baseUrl must match it character for character to reuse the cached Retrofit.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            RxHttpUtils utils = getInstance();
            // okClient is read at build time, so setOkClient has to run before the first createApi
            // for each key.
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(utils.okClient);
            for (Converter.Factory factory : utils.converterFactories) {
                builder.addConverterFactory(factory);
            }
            // The same holds for callAdapterFactory: it is captured into this Retrofit and later
            // changes do not reach it.
            retrofit = builder.addCallAdapterFactory(utils.callAdapterFactory).build();
            retrofits.put(key, retrofit);
        }
        // A new proxy is created on each call; only the Retrofit itself is cached.
        return retrofit.create(cls);
    }

    /**
     * 在 io 线程下载文件，响应体交给 DownloadObserver 写入
     */
    public static Observable<ResponseBody> downloadFile(String url) {
        // fromCallable defers the blocking execute until subscription, and subscribeOn moves that
        // work to an io thread.
        return Observable.fromCallable(() -> {
            Response response = downloadClient.newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx response is closed and turned into an IOException, which reaches the
            // observer's onError; for example, a 404 gives "download failed: HTTP 404".
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download failed: HTTP " + response.code());
            }
            // The body stays open so that the subscriber can read it, and the subscriber must
            // close it, as DownloadObserver does through its stream.
            return response.body();
        }).subscribeOn(Schedulers.io());
    }
}
