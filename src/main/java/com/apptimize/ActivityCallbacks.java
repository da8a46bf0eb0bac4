package com.apptimize;

import android.app.Activity;

/**
 * Feeds the activity events of an ActivityEventSource into an ActivityLifecycleTracker.
 */
class ActivityCallbacks implements ActivityListener {
    final ActivityLifecycleTracker this$0;

    private ActivityCallbacks(ActivityLifecycleTracker tracker) {
        this.this$0 = tracker;
    }

    ActivityCallbacks(ActivityLifecycleTracker tracker, AccessMarker marker) {
        this(tracker);
    }

    @Override
    public void onCreated(Activity activity) {
        this$0.addPendingActivity(activity);
    }

    @Override
    public void onResumed(Activity activity) {
        ActivityLifecycleTracker.access$200(this$0, activity);
        ActivityLifecycleTracker.access$300(this$0, activity);
    }

    @Override
    public void onPaused(Activity activity) {
        boolean empty;
        synchronized (this$0) {
            this$0.resumedActivities.remove(activity);
            empty = this$0.resumedActivities.isEmpty();
        }
        if (empty) {
            ActivityLifecycleTracker.access$700(this$0, this$0.isOnStackFrame());
        }
    }

    @Override
    public void onDestroyed(Activity activity) {
        ActivityLifecycleTracker.access$200(this$0, activity);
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
