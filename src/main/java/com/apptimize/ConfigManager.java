/*
 * Loads its config from the storage under the class's tag when it is built. store saves each
 * non-null config, while storing null clears the field but leaves the saved copy as it is.
 */
package com.apptimize;

/**
 * Keeps one {@link ConfigSource} in the storage.
 */
class ConfigManager {
    static final String TAG = ConfigManager.class.getSimpleName();

    private final ComponentHolder storage;
    ConfigSource config;

    ConfigManager(ComponentHolder storage) {
        this.storage = storage;
        new ConfigFetchTask(this).load(storage, TAG);
    }

    synchronized void store(ConfigSource config) {
        this.config = config;
        if (config != null) {
            new ConfigFetchTask(this).save(storage, TAG);
        }
    }
}
