package com.apptimize;

import java.util.HashMap;

/**
 * An attribute update of one key.
 */
class AttributeUpdate extends HashMap<String, Object> {
    final DownloadManager this$0;
    final String val$key;
    final Object val$value;

    AttributeUpdate(DownloadManager manager, String key, Object value) {
        this.this$0 = manager;
        this.val$key = key;
        this.val$value = value;
        put(key, value);
    }
}
