/*
 * A single static int counter, shared by the whole process and not synchronized.
 */
package com.apptimize;

/**
 * Counts the config snapshots built while counting is on.
 */
final class CallCounter {
    static int count;
}
