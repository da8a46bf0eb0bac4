/*
 * An immutable pair of a snapshot's text and the time its file was last modified.
 */
package com.apptimize;

import java.util.Date;

/**
 * A snapshot file's value and the time it was written.
 */
final class SnapshotRecord {
    private final Date date;
    private final String value;

    SnapshotRecord(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    Date getDate() {
        return date;
    }

    String getValue() {
        return value;
    }
}
