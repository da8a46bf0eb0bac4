/*
 * When the properties turn logging on, sets the global debug flag and then initializes the debug
 * logger with the shared service locator and the configurer's context. Otherwise it changes
 * nothing.
 */
package com.apptimize;

/**
 * Applies the app's configurable properties: the SDK's log is turned on when they ask for it.
 */
final class ConfigureTask implements Runnable {
    final ApptimizeConfigurer configurer;

    ConfigureTask(ApptimizeConfigurer configurer) {
        this.configurer = configurer;
    }

    @Override
    public void run() {
        if (PropertyFilter.isLoggingEnabled(configurer.configurableProperties)) {
            DebugFlags.enabled = true;
            DebugLogger.init(Apptimize.serviceLocator, configurer.context);
        }
    }
}
