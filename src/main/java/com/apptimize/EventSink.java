package com.apptimize;

import java.util.Map;

public interface EventSink {
    void onEvent(String name, Config bucket, Map<String, Object> properties);

    void onTimeChanged(long until);
}
