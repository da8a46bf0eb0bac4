package com.apptimize;

/**
 * Marker argument of ActivityTracker's package constructors.
 */
class ActivityTrackerAccess {
    private ActivityTrackerAccess() {
    }
}
