/*
 * Contract for the component that talks to the server: it is attached to a DownloadManager, syncs
 * now or on a schedule, sends one request with metrics, attributes and events, and shuts down.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

interface Syncer {
    void attach(DownloadManager manager);

    void sync();

    void schedule();

    HttpURLConnection send(List<String> endpoints, ConfigSource config, SyncResult metrics,
                           Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                           long lastSyncTime, List<Map<String, Object>> events, ConfigSnapshot state);

    void shutdown();
}
