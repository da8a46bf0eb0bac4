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
        ActivityLifecycleTracker.access$200(tracker, activity);
        ActivityLifecycleTracker.access$300(tracker, activity);
    }

    @Override
    public void onPaused(Activity activity) {
        boolean empty;
        synchronized (tracker) {
            tracker.resumedActivities.remove(activity);
            empty = tracker.resumedActivities.isEmpty();
        }
        if (empty) {
            ActivityLifecycleTracker.access$700(tracker, tracker.isOnStackFrame());
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
        ActivityLifecycleTracker.access$200(tracker, activity);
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
