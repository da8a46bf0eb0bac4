/*
 * Reports a hooked call as the receiving activity's start: invoke casts the receiver to Activity
 * and passes it to the tracker's notifyStarted, ignoring the method and the arguments.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Hook on an Activity lifecycle method; tells the tracker's listeners of the call.
 * Hooking methods at run time is not possible on this host (FeatureFlags.supported is false),
 * so no hook is installed and activities are tracked through the application's callbacks instead.
 */
class ActivityEventHook extends HookListener {
    final ActivityTracker tracker;

    ActivityEventHook(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] arguments) {
        tracker.notifyStarted((Activity) receiver);
    }
}
