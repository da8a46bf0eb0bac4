/*
 * An ArrayStore of record maps: it loads when constructed, getHistory returns a copy of the list,
 * and add appends a record and saves at once.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's stored history of records, which targeting conditions are evaluated against.
 */
class UserStore extends ArrayStore implements DataSource {
    UserStore(ComponentHolder storage, ServiceLocator context) {
        super(storage);
        load();
    }

    @Override
    public synchronized List<Map<String, Object>> getHistory() {
        return new ArrayList<>(items);
    }

    synchronized void add(Map<String, Object> record) {
        items.add(record);
        // Every add triggers a save through ArrayStore, inside the same lock as the append.
        save();
    }
}
