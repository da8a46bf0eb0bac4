/*
 * A map holding the single entry key to value, put in at construction, which also keeps the
 * download manager, the key and the value as fields.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * An attribute update of one key.
 */
class AttributeUpdate extends HashMap<String, Object> {
    final DownloadManager manager;
    final String key;
    final Object value;

    AttributeUpdate(DownloadManager manager, String key, Object value) {
        this.manager = manager;
        this.key = key;
        this.value = value;
        put(key, value);
    }
}
