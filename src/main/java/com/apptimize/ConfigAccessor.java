package com.apptimize;

/**
 * Implementation of {@link ConfigProvider} that delegates to {@link DownloadManager#getState()}.
 * @see ConfigProvider
 */
public class ConfigAccessor implements ConfigProvider {

    final DownloadManager manager;

    public ConfigAccessor(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public ConfigSnapshot getConfig() {
        return manager.getState();
    }
}
