/*
 * Pair of callbacks that receive the SQLiteDatabase, one when it is first created and one when its
 * version moves from oldVersion to newVersion.
 */
package com.ixmebex.libs.database.listener;

import android.database.sqlite.SQLiteDatabase;

public interface IDBListener {

    void onDbCreateHandler(SQLiteDatabase db);

    void onUpgradeHandler(SQLiteDatabase db, int oldVersion, int newVersion);
}
