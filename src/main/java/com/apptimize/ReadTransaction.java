/*
 * Opens a transaction on construction, so every instance must be closed by end. Calling
 * setSuccessful before end commits; otherwise end rolls the transaction back. get returns the
 * value of the first row whose key matches, or null when none does.
 */
package com.apptimize;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads key-value rows (columns {@code key} and {@code value}) of a table inside one database transaction.
 */
class ReadTransaction {
    final SQLiteDatabase database;
    final String table;

    ReadTransaction(SQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
        database.beginTransaction();
    }

    String get(String key) {
        // The cursor is closed by try-with-resources even when reading it throws.
        try (Cursor cursor = database.query(table, new String[] {"value"}, "key = ?", new String[] {key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    void setSuccessful() {
        database.setTransactionSuccessful();
    }

    void end() {
        database.endTransaction();
    }
}
