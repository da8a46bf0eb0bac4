/*
 * Reacts only to resumes: each resumed activity makes the view tracker resume its queue, whichever
 * activity it is, and every other lifecycle event is ignored.
 */
package com.apptimize;

import android.app.Activity;

/**
 * While the editor is connected, each resumed activity is sent to it anew.
 */
class ActivityLifecycleListener implements LifecycleCallbacks {
    final ViewTracker tracker;

    ActivityLifecycleListener(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void onResumed(Activity activity) {
        tracker.resumeQueue();
    }

    @Override
    public void onPaused(Activity activity) {}

    @Override
    public void onCreated(Activity activity) {}

    @Override
    public void onDestroyed(Activity activity) {}

    @Override
    public void onSaveInstanceState(Activity activity) {}

    @Override
    public void onStarted(Activity activity) {}

    @Override
    public void onStopped(Activity activity) {}
}
