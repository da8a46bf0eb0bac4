package com.apptimize;

/**
 * Implementation of {@link ConfigProvider} that delegates to {@link ConfigManager#buildSnapshot()}.
 * @see ConfigProvider
 */
public class ConfigAccessor implements ConfigProvider {

    final ConfigManager manager;

    public ConfigAccessor(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public ConfigSnapshot getConfig() {
        return manager.buildSnapshot();
    }
}
