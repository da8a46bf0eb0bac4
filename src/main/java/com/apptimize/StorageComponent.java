/*
 * A key-value string store on SQLite, one database file per DbType, with a single table of unique
 * keys. start() empties it, read() and write() run under this object's lock, and beginRead() and
 * beginWrite() hand the database to transaction objects.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A store of string values by key, kept in an SQLite database of its own for each {@link DbType}.
 */
class StorageComponent extends SQLiteOpenHelper {
    private static final String TABLE = "entries";

    StorageComponent(Context context, DbType dbType, ThreadPoolExecutor executor) {
        // The file name comes from the type: a type named FOO uses sdk_foo.db. Schema version 1;
        // the executor is not used here.
        super(context, "sdk_" + dbType.name().toLowerCase() + ".db", null, 1);
    }

    static ComponentHolder create(Context context, DbType dbType, ThreadPoolExecutor executor) {
        // Returns a LazyComponentHolder built from the same arguments; no helper is made here.
        return new LazyComponentHolder(context, dbType, executor);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored value and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Starts the store afresh: every value is removed. */
    synchronized void start() {
        // Deletes all rows but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }

    synchronized String read(String key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"value"}, "key = ?",
                new String[] {key}, null, null, null)) {
            // Null when the key is absent; the primary key means at most one row matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    ReadTransaction beginRead() {
        // Read transactions also use the writable database; these two calls do not take this
        // object's lock.
        return new ReadTransaction(getWritableDatabase(), TABLE);
    }

    WriteTransaction beginWrite() {
        return new WriteTransaction(getWritableDatabase(), TABLE);
    }

    /** Stores the value under the key; a null value removes the key. */
    synchronized void write(String key, String value) {
        if (value == null) {
            getWritableDatabase().delete(TABLE, "key = ?", new String[] {key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE makes a second write to the same key replace the row instead of
        // failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
