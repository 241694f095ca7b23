/*
 * Keeps pending event logs and crash logs in SQLite through SQLiteDB, behind a lazily created
 * singleton. Callers insert rows, read batches (newest first or by limit) and delete the rows they
 * pass back. If no Context was set when the singleton was built, database stays null: reads then
 * return 0 or null and writes do nothing. Errors during queries and inserts are caught and turned
 * into those same defaults or a log line.
 */
package com.ixmebex.analytics.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ixmebex.analytics.TheoneConfigure;
import com.ixmebex.analytics.db.entity.TableBatchLog;
import com.ixmebex.analytics.db.entity.TableCrashBatchLog;
import com.ixmebex.analytics.util.LogUtil;
import com.ixmebex.libs.database.SQLiteDB;
import com.ixmebex.libs.database.SQLiteDBConfig;
import com.ixmebex.libs.database.SQLiteDBFactory;
import com.ixmebex.libs.database.listener.IDBListener;

import java.util.List;

/**
 * Description: 使用SQLite存储日志
 */
public class LogDatabase {

    /**
     * Only read or written inside the synchronized getInstance, which keeps creation to one
     * instance.
     */
    private static LogDatabase instance;

    private SQLiteDB database;

    private LogDatabase() {
        initDatabase();
    }

    public static synchronized LogDatabase getInstance() {
        if (instance == null) {
            instance = new LogDatabase();
        }
        return instance;
    }

    /**
     * Only the constructor calls this, so a missing Context at first access leaves the singleton
     * without a database for good.
     */
    private void initDatabase() {
        if (TheoneConfigure.getContext() == null) {
            return;
        }
        if (database != null) {
            return;
        }
        SQLiteDBConfig dbConfig = new SQLiteDBConfig(TheoneConfigure.getContext());
        // The create hook does nothing extra and the upgrade hook only logs the two version
        // numbers.
        dbConfig.setDbListener(new IDBListener() {

            @Override
            public void onDbCreateHandler(SQLiteDatabase db) {

            }

            @Override
            public void onUpgradeHandler(SQLiteDatabase db, int oldVersion, int newVersion) {
                LogUtil.error("TheOneSDK", "onUpgradeHandler---> oldVersion： " + oldVersion + " newVersion： " + newVersion);
            }
        });
        database = SQLiteDBFactory.createSQLiteDB(dbConfig);
    }

    /**
     * Returns 0 both when there is no database and when the count query throws, so callers cannot
     * tell an empty table from a failure.
     */
    public long getLogCount() {
        if (database == null) {
            return 0;
        }
        try {
            return database.queryTotal(TableBatchLog.class);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 查询最新的 nums 条数据，按id的逆序
     */
    public List<TableBatchLog> getLatestLogs(int nums) {
        if (database == null) {
            return null;
        }
        try {
            // The limit is bound as a string. For example, nums = 50 gives args {"50"}, which
            // returns up to the 50 rows with the highest ids, largest id first.
            String[] args = {"" + nums};
            return database.query(TableBatchLog.class, "id > 0 order by id desc limit ? ", args);
        } catch (Exception ex) {
            return null;
        }
    }

    public List<TableBatchLog> getLogsLimit(long limit) {
        if (database == null) {
            return null;
        }
        try {
            String[] args = {"" + limit};
            // Has no ORDER BY, so which rows come back and in what order is left to SQLite.
            return database.query(TableBatchLog.class, "id > 0 limit ? ", args);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 插入异常日志
     */
    public void insertCrashLog(String crashLog) {
        if (database == null) {
            return;
        }
        try {
            TableCrashBatchLog log = new TableCrashBatchLog();
            log.setCrash_log(crashLog);
            // Crash rows are stamped with the current time in milliseconds; event rows in
            // insertLog get no timestamp.
            log.setCrash_time(System.currentTimeMillis());
            long id = database.save(log);
            LogUtil.debug("TheOneSDK", " insertCrashLog---> id: " + id);
        } catch (Exception ex) {
            LogUtil.error("TheOneSDK", " insertLog---> " + ex);
        }
    }

    /**
     * 删除数据
     */
    public void deleteLogs(List<TableBatchLog> batchLogs) {
        if (database != null) {
            // The list is passed straight to delete with no null check, unlike deleteCrashLogs.
            database.delete(batchLogs);
        }
    }

    /**
     * 查询最新10条异常日志
     */
    public List<TableCrashBatchLog> getCrashLogs() {
        if (database == null) {
            return null;
        }
        try {
            // The limit is fixed at 10, so callers get at most the ten newest crash rows per call.
            String[] args = {"10"};
            return database.query(TableCrashBatchLog.class, "id > 0 order by id desc limit ? ", args);
        } catch (Exception ex) {
            return null;
        }
    }

    public void insertLog(String log) {
        if (database == null) {
            return;
        }
        try {
            TableBatchLog batchLog = new TableBatchLog();
            batchLog.setLog(log);
            long id = database.save(batchLog);
            LogUtil.debug("TheOneSDK", " insertLog---> id: " + id);
        } catch (Exception ex) {
            LogUtil.error("TheOneSDK", " insertLog---> " + ex);
        }
    }

    public void deleteCrashLogs(List<TableCrashBatchLog> crashBatchLogs) {
        // A null list returns here before the database is touched.
        if (crashBatchLogs == null) {
            return;
        }
        if (database != null) {
            database.delete(crashBatchLogs);
        }
    }

}
