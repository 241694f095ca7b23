/*
 * Crash-log row shaped for SQLiteDB: id is the auto-increment key, crash_log a TEXT column and
 * crash_time an INTEGER column. Field names are used verbatim as column names.
 */
package com.ixmebex.analytics.db.entity;

/**
 * 异常日志表
 */
public class TableCrashBatchLog {

    private long id;
    private String crash_log;
    private long crash_time;

    public String getCrash_log() {
        return crash_log;
    }

    public void setCrash_log(String crash_log) {
        this.crash_log = crash_log;
    }

    public void setCrash_time(long crash_time) {
        this.crash_time = crash_time;
    }
}
