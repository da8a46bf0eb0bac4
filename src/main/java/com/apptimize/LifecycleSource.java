/*
 * Adds registration of lifecycle callbacks to the foreground tracking it extends.
 */
package com.apptimize;

/**
 * Tells its listeners of app and activity lifecycle events.
 */
interface LifecycleSource extends ForegroundTracker {
    void addListener(LifecycleCallbacks callbacks);
}
