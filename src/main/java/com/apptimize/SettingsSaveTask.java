package com.apptimize;

/**
 * Saves the settings when the store's save timer fires.
 */
class SettingsSaveTask implements Runnable {
    final SettingsStore this$0;

    SettingsSaveTask(SettingsStore store) {
        this.this$0 = store;
    }

    @Override
    public void run() {
        this$0.save();
    }
}
