/*
 * Row shaped for SQLiteDB: id maps to the auto-increment key and log becomes a TEXT column holding
 * one serialized event.
 */
package com.ixmebex.analytics.db.entity;

/**
 * 事件日志表
 */
public class TableBatchLog {

    private long id;
    private String log;

    public long getId() {
        return id;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
