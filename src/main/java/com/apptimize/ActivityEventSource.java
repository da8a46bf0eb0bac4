/*
 * Source of activity lifecycle events, which listeners subscribe to through addListener.
 */
package com.apptimize;

/**
 * Tells its listeners of activity lifecycle events.
 */
interface ActivityEventSource {
    void addListener(ActivityListener listener);
}
