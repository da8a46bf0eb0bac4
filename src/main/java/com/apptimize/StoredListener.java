/*
 * Wraps a lifecycle listener and forwards the start, background and resume-from-background
 * callbacks to it unchanged; the state store is held alongside and is not used by them.
 */
package com.apptimize;

import android.app.Activity;

/**
 * A lifecycle listener as the tracker stores it, with the state store it was registered with.
 */
class StoredListener implements LifecycleListener {
    final StateStore store;
    final LifecycleListener listener;

    StoredListener(StateStore store, LifecycleListener listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    public void onStart(Activity activity) {
        listener.onStart(activity);
    }

    @Override
    public void onBackground() {
        listener.onBackground();
    }

    @Override
    public void onResumeFromBackground(Activity activity) {
        listener.onResumeFromBackground(activity);
    }
}
