/*
 * Forwards each Android activity lifecycle callback to every listener held by the tracker, in the
 * order the tracker's listener collection iterates. Listeners receive only the activity; the
 * Bundle arguments are dropped. The collection is read from the tracker at every event, so
 * listeners added or removed later take effect from the next callback.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Read live at each callback rather than copied at construction.
     */
    final ActivityTracker owner;

    private ActivityLifecycleDispatcher(ActivityTracker owner) {
        this.owner = owner;
    }

    ActivityLifecycleDispatcher(ActivityTracker owner, ActivityTrackerAccess access) {
        this(owner);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityListener listener : owner.listeners) { listener.onCreated(activity);
        }
    }

    @Override public void onActivityStarted(Activity activity) {
        for (ActivityListener listener : owner.listeners) {
            listener.onStarted(activity);
        }
    }

    @Override public void onActivityResumed(Activity activity) {
        for (ActivityListener listener : owner.listeners) {
            listener.onResumed(activity);
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        for (ActivityListener listener : owner.listeners) {
            listener.onPaused(activity);
        }
    }

    @Override public void onActivityStopped(Activity activity) {
        for (ActivityListener listener : owner.listeners) {
            listener.onStopped(activity);
        }
    }

    /**
     * The outState bundle is not passed on, so listeners cannot write into it.
     */
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityListener listener : owner.listeners) {
            listener.onSaveInstanceState(activity);
        }
    }

    @Override public void onActivityDestroyed(Activity activity) {
        for (ActivityListener listener : owner.listeners) {
            listener.onDestroyed(activity);
        }
    }

}
