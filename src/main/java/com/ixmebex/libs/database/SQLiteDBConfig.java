package com.ixmebex.libs.database;

import android.content.Context;

import com.ixmebex.libs.database.listener.IDBListener;

/**
 * 数据库配置：库名、版本与建库/升级监听
 */
public class SQLiteDBConfig {

    private final Context context;
    private String dbName = "theone_sdk.db";
    private int version = 1;
    private IDBListener dbListener;

    public SQLiteDBConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDbListener(IDBListener dbListener) {
        this.dbListener = dbListener;
    }

    Context getContext() {
        return context;
    }

    String getDbName() {
        return dbName;
    }

    int getVersion() {
        return version;
    }

    IDBListener getDbListener() {
        return dbListener;
    }
}
