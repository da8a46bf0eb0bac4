/*
 * Keeps the server override given at start and serves as the SDK's wall clock.
 */
package com.apptimize;

/**
 * The settings that the start was given: the server that results go to instead of the config's
 * endpoints (a setting can point it at this machine), and the clock.
 */
class SettingsHolder implements TimeProvider {
    private final String serverOverride;

    SettingsHolder(ServiceLocator context, String serverOverride) {
        this.serverOverride = serverOverride;
    }

    String getServerOverride() {
        return serverOverride;
    }

    @Override
    public long now() {
        // Milliseconds since the epoch from the system clock, so the value jumps when the device
        // time is changed.
        return System.currentTimeMillis();
    }
}
