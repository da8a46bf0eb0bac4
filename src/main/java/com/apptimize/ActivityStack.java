/*
 * Keeps the resumed activities in resume order, plus a queue of callbacks waiting for the current
 * activity. Every method synchronizes on the stack, so the list and the queue always change
 * together.
 */
package com.apptimize;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The resumed activities (the last one is current) and the callbacks waiting for the current one.
 */
class ActivityStack {
    private final List<Activity> resumed = new ArrayList<>();
    private final Queue<ActivityCallback> listeners = new ArrayDeque<>();

    synchronized void onActivityResumed(Activity activity) {
        // Removing first keeps each activity in the list once and moves it to the end: with [A,
        // B], resuming A gives [B, A], and A is current.
        resumed.remove(activity);
        resumed.add(activity);
    }

    synchronized void onActivityPaused(Activity activity) {
        resumed.remove(activity);
    }

    synchronized Activity getCurrentActivity() {
        return resumed.isEmpty() ? null : resumed.get(resumed.size() - 1);
    }

    synchronized void addListener(ActivityCallback listener) {
        listeners.add(listener);
    }

    /**
     * The next waiting callback, or null when none waits or the activity is no longer current.
     */
    synchronized ActivityCallback pollListener(Activity activity) {
        // When the given activity is not the current one, the queued callbacks stay in place for a
        // later poll.
        return getCurrentActivity() == activity ? listeners.poll() : null;
    }
}
