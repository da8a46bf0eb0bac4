/*
 * Loads and saves a ConfigSource.
 */
package com.apptimize;

interface StateStore {
    ConfigSource load();

    void save(ConfigSource config);
}
