/*
 * Receives named events that carry a bucket and properties, notices of a time change with a long
 * bound, and keyed payload sends with a source id.
 */
package com.apptimize;

import java.util.Map;

public interface EventSink {
    void onEvent(String name, Config bucket, Map<String, Object> properties);

    void onTimeChanged(long until);

    void send(String key, String sourceId, Object[] payload);
}
