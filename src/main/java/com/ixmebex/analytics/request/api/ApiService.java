/*
 * Declares the Retrofit endpoints that ApiManager calls, each returning an RxJava Observable.
 * @Body parameters are serialized by the converters set up in ApiManager. The @FormUrlEncoded
 * methods produce a FormBody, which SignInterceptor signs field by field.
 */
package com.ixmebex.analytics.request.api;

import com.common.theone.https.entity.ResultBean;
import com.common.theone.model.AppSDKModel;
import com.ixmebex.analytics.network.entity.ABExpDataBean;
import com.ixmebex.analytics.network.entity.ReportRuleBean;
import com.ixmebex.analytics.network.model.ABRequestParams;
import com.ixmebex.analytics.network.model.BaseSecurityCondition;
import com.ixmebex.analytics.network.model.EventBatchLogCondition;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

/**
 * Paths with a leading slash (crash and activate) resolve from the host root and drop any path
 * segment in the base URL. The others are appended to it.
 */
public interface ApiService {

    /**
     * 获取AB实验规划
     *
     * @param params 参数
     * @return resultBean
     */
    @POST("data-api/exp/plan/load.do")
    Observable<ResultBean<ABExpDataBean>> loadExpPlan(@Body ABRequestParams params);

    /**
     * 下载上传规则
     */
    @POST("data-api/config/dataReportRule/load.do")
    Observable<ResultBean<ReportRuleBean>> loadReportRule(@Body BaseSecurityCondition conditionBk);

    /**
     * 批量上传事件日志
     */
    @POST("data-api/event/addBatchLog.do")
    Observable<ResultBean> addBatchLog(@Body EventBatchLogCondition condition);

    /**
     * 上传Crash相关
     */
    @FormUrlEncoded
    @POST("/app/client/crashAnalysis.do")
    Observable<ResultBean> uploadCrash(@Field("crashJson") String crashJson);

    /**
     * 上传游戏内使用的sdk集合
     */
    @POST("app/client/clientSdkVersions.do")
    Observable<Object> uploadSdkVersions(@Body List<AppSDKModel> appSDKModels);

    /**
     * 为渠道统计提供激活接口
     */
    @FormUrlEncoded
    @POST("/app/active.do")
    Observable<ResultBean> activate(@Field("token") String token);
}
