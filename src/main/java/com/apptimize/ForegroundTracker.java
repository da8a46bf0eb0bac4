/*
 * Listeners are added one at a time; the contract has no removal.
 */
package com.apptimize;

/**
 * Tells its listeners when the app moves between foreground and background.
 */
interface ForegroundTracker {
    void addListener(LifecycleListener listener);
}
