/*
 * Schedules and performs syncs for one attached download manager. schedule sets up one delayed
 * sync 30 seconds ahead and ignores calls while that sync is still pending. sync posts work to the
 * network pool that queues a config run at the app's config URL and then sends pending events.
 * send builds the JSON sync payload and posts it through the fetcher. shutdown stops further syncs
 * and cancels any pending one.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Syncs a download manager with the server: has it check for a newer config at the config server of the
 * SDK's settings, and sends its pending results; soon after a change, or at once on request.
 */
class ServerSyncer implements Syncer {
    static final String TAG = ServerSyncer.class.getSimpleName();
    /**
     * The delay used by schedule; all changes within this window fold into one sync.
     */
    static final long DELAY_SECONDS = 30;

    private final String appKey;
    private final String installationId;
    private final ConfigFetcher fetcher;
    private final SettingsHolder settings;
    private DownloadManager manager;
    private ScheduledFuture<?> scheduled;
    private boolean shutdown;

    ServerSyncer(String appKey, String installationId, ConfigFetcher fetcher, SettingsHolder settings,
                   Properties properties, ServiceLocator context) {
        this.appKey = appKey;
        this.installationId = installationId;
        this.fetcher = fetcher;
        this.settings = settings;
    }

    @Override
    public synchronized void attach(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public synchronized void sync() {
        // Before attach, or after shutdown, sync does nothing.
        if (shutdown || manager == null) {
            return;
        }
        // Example: a config URL ending in /config and the app key abc give .../config/abc.
        final String configUrl = fetcher.settings.getConfigUrl() + "/" + appKey;
        ThreadPools.network.execute(new Runnable() {
            @Override
            public void run() {
                // The config run is queued before the pending events are sent.
                manager.queueRun(null, configUrl, null, false);
                manager.sendPendingEvents();
            }
        });
    }

    @Override
    public synchronized void schedule() {
        // A future that is done, whether run or cancelled, no longer blocks, so a new delay starts
        // only after the previous one has ended.
        if (shutdown || manager == null || (scheduled != null && !scheduled.isDone())) {
            return;
        }
        scheduled = ThreadPools.scheduled.schedule(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }, DELAY_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public HttpURLConnection send(List<String> endpoints, ConfigSource config, SyncResult metrics,
                                  Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                                  long lastSyncTime, List<Map<String, Object>> events, ConfigSnapshot state) {
        // A server override in the settings takes precedence. Otherwise the first endpoint is
        // used, so endpoints must not be empty when there is no override.
        String url = settings.getServerOverride() != null ? settings.getServerOverride() : endpoints.get(0);
        try {
            JSONObject payload = new JSONObject();
            payload.put("appKey", appKey);
            payload.put("installationId", installationId);
            payload.put("configId", config.getId());
            payload.put("metrics", new JSONObject(metrics.getMetrics()));
            payload.put("metricsStart", metrics.getStartTime());
            payload.put("lastSync", lastSyncTime);
            payload.put("userAttributes", new JSONObject(userAttributes));
            payload.put("deviceAttributes", new JSONObject(deviceAttributes));
            JSONArray list = new JSONArray();
            for (Map<String, Object> event : events) {
                list.put(new JSONObject(event));
            }
            payload.put("events", list);
            // Enrolled ids are added only when a snapshot is given.
            if (state != null) {
                payload.put("enrolled", new JSONArray(state.getIds()));
            }
            return fetcher.requestSync(payload.toString(), url);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
            return null;
        }
    }

    @Override
    public synchronized void shutdown() {
        // The flag stops later sync and schedule calls. cancel(false) does not interrupt a sync
        // that is already running.
        shutdown = true;
        if (scheduled != null) {
            scheduled.cancel(false);
        }
    }
}
