/*
 * Upload body made of the inherited signing fields plus the serialized event log strings set
 * through setLogs.
 */
package com.ixmebex.analytics.network.model;

import java.util.List;

/**
 * 批量上传的事件日志
 */
public class EventBatchLogCondition extends BaseSecurityCondition {

    private List<String> logs;

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }
}
