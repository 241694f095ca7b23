/*
 * Read-only model filled by deserialization; a field the server omits stays 0.
 */
package com.ixmebex.analytics.network.entity;

/**
 * 日志上传规则：每批条数与间隔秒数
 */
public class ReportRuleBean {

    private int batchNum;
    private int intervalTime;

    public int getBatchNum() {
        return batchNum;
    }

    public int getIntervalTime() {
        return intervalTime;
    }
}
