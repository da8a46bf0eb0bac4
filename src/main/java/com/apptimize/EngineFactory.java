/*
 * Creates an engine whose check syncs the download manager's syncer. When the properties yield a
 * refresh interval, it also schedules that check on the shared scheduler, so the check runs both
 * on demand and periodically.
 */
package com.apptimize;

import android.os.Handler;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Builds the SDK's engine: a scheduler whose check is a sync of the download manager, run when the
 * editor asks and, when the configurable properties set a refresh interval, at each interval.
 */
final class EngineFactory {
    private EngineFactory() {
    }

    static Scheduler create(ConfigFetcher configFetcher, DownloadManager downloadManager, Properties properties,
            Handler dispatcher, FeatureFlags featureFlags, List<EventSink> eventListeners, SettingsHolder settings,
            ServiceLocator config, boolean enabled) {
        Engine engine = new Engine(downloadManager, config);
        // Null means no periodic refresh; the engine still runs its check whenever it is called
        // directly.
        Long refreshInterval = PropertyFilter.getRefreshInterval(properties);
        if (refreshInterval != null) {
            // Fixed delay: the first check runs one interval after creation, and each later one an
            // interval after the previous check finishes, so checks never overlap. Example: 60000
            // runs a check one minute after the last one ends.
            ThreadPools.scheduler.scheduleWithFixedDelay(engine::runCheck, refreshInterval, refreshInterval,
                    TimeUnit.MILLISECONDS);
        }
        return engine;
    }

    static final class Engine extends SyncState {
        private final DownloadManager downloadManager;

        Engine(DownloadManager downloadManager, ServiceLocator config) {
            super(null, config);
            this.downloadManager = downloadManager;
        }

        @Override
        public void runCheck() {
            // When scheduled, this runs on the scheduler's thread, not on the handler.
            downloadManager.syncer.sync();
        }
    }
}
