/*
 * Marker type with a private constructor, so no other class can create an instance.
 */
package com.apptimize;

/**
 * Marker argument of the package constructor of ActivityTracker's lifecycle dispatcher.
 */
class ActivityTrackerAccess {
    private ActivityTrackerAccess() {
    }
}
