/*
 * Reads snapshot files kept in "snapshots" under the app's files directory, one file per key, and
 * returns each as its text and modification time; taking one also deletes its file. Missing or
 * unreadable files give null.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * The snapshot files that the SDK leaves in a directory of its own, each a value and the time it was
 * written: a snapshot is read, or taken (read and removed).
 */
final class SnapshotStore {
    private static final String TAG = SnapshotStore.class.getSimpleName();

    private SnapshotStore() {
    }

    static File snapshotDirectory(Context context) {
        return new File(context.getFilesDir(), "snapshots");
    }

    static File snapshotFile(Context context, String key) {
        // The key is used as the file name as it stands.
        return new File(snapshotDirectory(context), key);
    }

    static SnapshotRecord readSnapshot(Context context, ServiceLocator serviceLocator, String key) {
        File file = snapshotFile(context, key);
        // Null for a missing file or for a directory by that name.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole file is read into memory and decoded as UTF-8.
            String value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new SnapshotRecord(new Date(file.lastModified()), value);
        } catch (IOException e) {
            // A read error is logged with the file name and treated like a missing snapshot.
            Logger.debugThrowable(TAG, file.getName(), e);
            return null;
        }
    }

    static SnapshotRecord takeSnapshot(Context context, ServiceLocator serviceLocator, String key) {
        SnapshotRecord record = readSnapshot(context, serviceLocator, key);
        if (record != null) {
            // Deleted only after a successful read, so an unreadable file stays; if the delete
            // fails, the next take returns the same record again.
            snapshotFile(context, key).delete();
        }
        return record;
    }
}
