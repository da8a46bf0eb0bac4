/*
 * What a settings store calls back once the settings are saved.
 */
package com.apptimize;

/**
 * The settings that a {@link SettingsStore} saves; it locks them while it reads them and tells them
 * once they are saved.
 */
interface SettingsRegistry {
    void markSaved();
}
