/*
 * Stores plain entity objects through reflection. Each class maps to a table named after its
 * simple name, and its non-static declared fields become columns. A table is created with CREATE
 * TABLE IF NOT EXISTS the first time this helper instance uses the class. Saving writes every
 * non-null field except id as text. Querying rebuilds objects through a no-arg constructor, and
 * deleting matches rows by their id field. Database creation and upgrade are handed to the
 * configured listener.
 */
package com.ixmebex.libs.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 以实体类为表的 SQLite 存取：表名为类名，列为类的字段，id 为自增主键
 */
public class SQLiteDB extends SQLiteOpenHelper {

    private final SQLiteDBConfig config;
    /**
     * Classes whose CREATE TABLE has already run in this instance; it is touched only inside the
     * synchronized open, so a plain HashSet suffices.
     */
    private final Set<Class<?>> createdTables = new HashSet<>();

    SQLiteDB(SQLiteDBConfig config) {
        // SQLiteOpenHelper calls onCreate or onUpgrade on the first open, depending on the stored
        // version and config.getVersion().
        super(config.getContext(), config.getDbName(), null, config.getVersion());
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (config.getDbListener() != null) {
            config.getDbListener().onDbCreateHandler(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (config.getDbListener() != null) {
            config.getDbListener().onUpgradeHandler(db, oldVersion, newVersion);
        }
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            // Skips static constants and synthetic fields such as an inner class's this$0.
            // Inherited fields are not included, because getDeclaredFields covers only the class
            // itself.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isInteger(Field field) {
        Class<?> type = field.getType();
        // long, int and their wrappers become INTEGER columns; every other type, boolean included,
        // becomes TEXT.
        return type == long.class || type == int.class || type == Long.class || type == Integer.class;
    }

    private synchronized SQLiteDatabase open(Class<?> cls) {
        SQLiteDatabase db = getWritableDatabase();
        // add() returns true only the first time a class is seen, so the DDL runs once per class
        // per instance. Later calls just return the database.
        if (createdTables.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(cls)) {
                if (!field.getName().equals("id")) {
                    // e.g. TableCrashBatchLog produces CREATE TABLE IF NOT EXISTS
                    // TableCrashBatchLog (id INTEGER PRIMARY KEY AUTOINCREMENT, crash_log TEXT,
                    // crash_time INTEGER).
                    sql.append(", ").append(field.getName()).append(isInteger(field) ? " INTEGER" : " TEXT");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /**
     * 保存实体，返回新行的 id
     */
    public long save(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                // id is left out so SQLite assigns it, and null fields are left out so they stay
                // NULL. Values are stored as strings; SQLite's INTEGER column affinity turns
                // numeric text such as "1700" back into an integer.
                if (!field.getName().equals("id") && value != null) {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Returns the new row id, or -1 if the insert fails; the entity's own id field is not
        // updated.
        return open(entity.getClass()).insert(entity.getClass().getSimpleName(), null, values);
    }

    /**
     * 按条件查询，where 为 WHERE 之后的语句
     */
    public <T> List<T> query(Class<T> cls, String where, String[] args) {
        List<T> list = new ArrayList<>();
        // where goes verbatim after WHERE, so it must not be empty; pass "1" to match all rows.
        // Values belong in args, bound to ? placeholders, e.g. query(TableBatchLog.class, "id >
        // ?", new String[]{"5"}).
        try (Cursor cursor = open(cls).rawQuery("SELECT * FROM " + cls.getSimpleName() + " WHERE " + where, args)) {
            while (cursor.moveToNext()) {
                // The entity class needs a no-arg constructor; without one, the reflective error
                // is rethrown as IllegalStateException.
                T entity = cls.getDeclaredConstructor().newInstance();
                for (Field field : columns(cls)) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A column missing from the result, or holding NULL, leaves the field at its
                    // default value.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    // long is checked before isInteger so that long fields are read with getLong
                    // and not cut down through getInt.
                    if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (isInteger(field)) {
                        field.set(entity, cursor.getInt(index));
                    } else {
                        // Every remaining field receives the column's text value.
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public long queryTotal(Class<?> cls) {
        // Counts all rows, creating the table first if needed, so a class that was never saved
        // returns 0.
        return DatabaseUtils.queryNumEntries(open(cls), cls.getSimpleName());
    }

    /**
     * 按 id 删除实体
     */
    public void delete(List<?> entities) {
        try {
            for (Object entity : entities) {
                // Each entity must declare a field named id, or NoSuchFieldException is rethrown
                // as IllegalStateException. Rows are deleted one at a time, so a failure partway
                // leaves the earlier deletions done. An empty list does nothing.
                Field id = entity.getClass().getDeclaredField("id");
                id.setAccessible(true);
                open(entity.getClass()).delete(entity.getClass().getSimpleName(), "id = ?",
                        new String[]{String.valueOf(id.get(entity))});
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
