/*
 * Turns lifecycle events into tracker calls: a created activity waits as pending until it resumes
 * or is destroyed, a resumed one is taken off the pending list and tracked, and when the last
 * resumed activity pauses the tracker schedules a background check. Saved state, start and stop
 * events are ignored.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds the activity events of an ActivityEventSource into an ActivityLifecycleTracker.
 */
class ActivityCallbacks implements ActivityListener {
    final ActivityLifecycleTracker tracker;

    private ActivityCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    ActivityCallbacks(ActivityLifecycleTracker tracker, AccessMarker marker) {
        this(tracker);
    }

    @Override
    public void onCreated(Activity activity) {
        tracker.addPendingActivity(activity);
    }

    @Override
    public void onResumed(Activity activity) {
        tracker.removePendingActivity(activity);
        tracker.trackActivity(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        boolean empty;
        // The removal and the emptiness check happen together under the tracker's lock, so no
        // other thread can resume an activity between them; the background check is scheduled only
        // after the lock is released.
        synchronized (tracker) {
            tracker.resumedActivities.remove(activity);
            empty = tracker.resumedActivities.isEmpty();
        }
        if (empty) {
            tracker.scheduleBackgroundCheck(tracker.isOnStackFrame());
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
        tracker.removePendingActivity(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }
}
