/*
 * load and save use one of two places: a field held only in memory, or the config kept by the
 * superclass.
 */
package com.apptimize;

/**
 * The stored experiment state of this process. An in-memory state keeps it only while the process runs.
 */
class ProcessState extends ConfigManager implements StateStore {
    private final boolean inMemory;
    private ConfigSource memory;

    ProcessState(ComponentHolder storage, ServiceLocator context, boolean inMemory) {
        super(storage);
        this.inMemory = inMemory;
    }

    @Override
    public synchronized ConfigSource load() {
        // In memory mode, load gives null until the first save.
        return inMemory ? memory : config;
    }

    @Override
    public synchronized void save(ConfigSource config) {
        if (inMemory) {
            memory = config;
        } else {
            // Otherwise the config is handed to the superclass's store.
            store(config);
        }
    }
}
