/*
 * Adds insert-or-replace and delete of single key-value rows, working on the database and table
 * fields that ReadTransaction holds.
 */
package com.apptimize;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes key-value rows (columns {@code key} and {@code value}) of a table inside one database transaction.
 */
class WriteTransaction extends ReadTransaction {

    WriteTransaction(SQLiteDatabase database, String table) {
        super(database, table);
    }

    void put(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        // CONFLICT_REPLACE removes any row that violates a unique or primary-key constraint and
        // inserts the new one, so when key carries such a constraint, putting an existing key
        // overwrites its value.
        database.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void remove(String key) {
        // The key is bound as a query argument, not built into the SQL text; removing a key that
        // is absent deletes nothing and raises no error.
        database.delete(table, "key = ?", new String[] {key});
    }
}
