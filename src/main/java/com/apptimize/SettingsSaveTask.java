/*
 * A Runnable that calls the store's save(), for a timer or executor to run.
 */
package com.apptimize;

/**
 * Saves the settings when the store's save timer fires.
 */
class SettingsSaveTask implements Runnable {
    final SettingsStore store;

    SettingsSaveTask(SettingsStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.save();
    }
}
