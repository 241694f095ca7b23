/*
 * Settings for SQLiteDB: a fixed database file name and schema version, the application context,
 * and an optional listener for creation and upgrade. The getters are package-private, so only
 * classes in this package read them.
 */
package com.ixmebex.libs.database;

import android.content.Context;

import com.ixmebex.libs.database.listener.IDBListener;

/**
 * 数据库配置：库名、版本与建库/升级监听
 */
public class SQLiteDBConfig {

    private static final String DB_NAME = "theone_sdk.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions on
     * the next open.
     */
    private static final int VERSION = 1;

    private final Context context;
    private IDBListener dbListener;

    public SQLiteDBConfig(Context context) {
        // Keeps the application context, so passing an Activity does not keep it alive after it is
        // destroyed.
        this.context = context.getApplicationContext();
    }

    public void setDbListener(IDBListener dbListener) {
        // Optional; without a listener, creation and upgrade do nothing beyond SQLiteDB's own lazy
        // table creation.
        this.dbListener = dbListener;
    }

    Context getContext() {
        return context;
    }

    String getDbName() {
        return DB_NAME;
    }

    int getVersion() {
        return VERSION;
    }

    IDBListener getDbListener() {
        return dbListener;
    }
}
