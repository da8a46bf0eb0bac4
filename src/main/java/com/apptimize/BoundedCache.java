/*
 * Evicts its least recently used entry once it grows past its bound.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most maxSize entries, dropping the least recently used one. */
class BoundedCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    BoundedCache(int maxSize) {
        // true selects access order, so a get moves an entry to the end and the eldest entry is
        // the least recently used one.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each put: with maxSize 2, a third distinct key evicts one entry.
        return size() > maxSize;
    }
}
