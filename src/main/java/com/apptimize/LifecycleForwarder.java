/*
 * Maps onResumed to onActivityStart, onPaused to onActivityStop and onDestroyed to
 * onActivityDestroyed on the held ViewTracker. The created, started, stopped and save-state
 * callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards activity lifecycle callbacks to ViewTracker.
 */
class LifecycleForwarder implements LifecycleCallbacks {
    final ViewTracker viewTracker;

    private LifecycleForwarder(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onResumed(Activity activity) {
        viewTracker.onActivityStart(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        viewTracker.onActivityStop(activity);
    }

    @Override
    public void onCreated(Activity activity) {}

    @Override
    public void onSaveInstanceState(Activity activity) {}

    @Override
    public void onStarted(Activity activity) {}

    @Override
    public void onStopped(Activity activity) {}

    @Override
    public void onDestroyed(Activity activity) {
        viewTracker.onActivityDestroyed(activity);
    }

    /**
     * Package-level entry point that goes through the private constructor, which stores the
     * tracker.
     */
    LifecycleForwarder(ViewTracker viewTracker, AccessMarker marker) {
        this(viewTracker);
    }
}
