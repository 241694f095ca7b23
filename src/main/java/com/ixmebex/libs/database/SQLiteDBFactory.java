/*
 * Builds a new SQLiteDB from the given config on every call, with no caching or shared instance.
 */
package com.ixmebex.libs.database;

public class SQLiteDBFactory {

    public static SQLiteDB createSQLiteDB(SQLiteDBConfig config) {
        return new SQLiteDB(config);
    }
}
