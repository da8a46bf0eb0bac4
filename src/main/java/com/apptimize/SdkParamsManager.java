/*
 * update builds a fresh parameter map by visiting each item of the config root's item list, using
 * a callback tied to a new builder. A null config, or a root that is not an ElementNode, yields an
 * empty map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK parameters that the current config sets, gathered from its SdkParameters nodes, and when.
 */
class SdkParamsManager implements ItemSource {
    static boolean toggled;

    private final TimeProvider timeProvider;
    private Map<String, Object> parameters = new HashMap<>();
    private long updatedAt;

    SdkParamsManager(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    @Override
    public void update(ConfigSource config) {
        SdkParamsBuilder builder = new SdkParamsBuilder();
        if (config != null && config.getRoot() instanceof ElementNode) {
            SdkParamsCallback callback = new SdkParamsCallback(this, builder);
            for (Node item : ((ElementNode) config.getRoot()).getItemList()) {
                item.accept(callback);
            }
        }
        // The map and the timestamp are replaced together under this object's lock, so a reader
        // synchronized on it sees both from the same update. The building itself happens outside
        // the lock.
        synchronized (this) {
            parameters = builder.build();
            updatedAt = timeProvider.now();
        }
    }
}
