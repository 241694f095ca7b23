package com.ixmebex.analytics.request.api;

import com.common.theone.model.AppSDKModel;
import com.ixmebex.analytics.network.entity.ABExpDataBean;
import com.ixmebex.analytics.network.entity.ReportRuleBean;
import com.ixmebex.analytics.network.entity.ResultBean;
import com.ixmebex.analytics.network.model.ABRequestParams;
import com.ixmebex.analytics.network.model.BaseSecurityCondition;
import com.ixmebex.analytics.network.model.EventBatchLogCondition;

import io.reactivex.Observable;

import i.s.a_2;
import i.s.c_2;
import i.s.e_2;
import i.s.n;

import java.util.List;

public interface ApiService {

    /**
     * 获取AB实验规划
     *
     * @param params 参数
     * @return resultBean
     */
    @n("data-api/exp/plan/load.do")
    Observable<ResultBean<ABExpDataBean>> loadExpPlan(@a_2 ABRequestParams params);

    /**
     * 下载上传规则
     */
    @n("data-api/config/dataReportRule/load.do")
    Observable<ResultBean<ReportRuleBean>> loadReportRule(@a_2 BaseSecurityCondition conditionBk);

    /**
     * 批量上传事件日志
     */
    @n("data-api/event/addBatchLog.do")
    Observable<ResultBean> addBatchLog(@a_2 EventBatchLogCondition condition);

    /**
     * 上传Crash相关
     */
    @e_2
    @n("/app/client/crashAnalysis.do")
    Observable<ResultBean> uploadCrash(@c_2("crashJson") String crashJson);

    /**
     * 上传游戏内使用的sdk集合
     */
    @n("app/client/clientSdkVersions.do")
    Observable<Object> uploadSdkVersions(@a_2 List<AppSDKModel> appSDKModels);

    /**
     * 为渠道统计提供激活接口
     */
    @e_2
    @n("/app/active.do")
    Observable<ResultBean> activate(@c_2("token") String token);
}
