/*
 * Handles a resumed activity: its views go to the tracker's download manager and are tracked under
 * the activity's name, and run passes this listener to the activity dispatcher.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeListener implements ActivityCallback, Runnable {

  final ViewTracker viewTracker;

  ActivityResumeListener(ViewTracker tracker) {
    this.viewTracker = tracker;
  }

  @Override
  public void onActivity(Activity activity) {
    if (viewTracker.hasActivityView(activity)) {
      FeatureFlags.stopTracking();
      viewTracker.downloadManager.update(viewTracker.getActivityView(activity).getView());
      viewTracker.trackView(viewTracker.getActivityView(activity), ActivityNames.get(activity));
      // When RuntimeFlags.enabled is set, a known view also falls through to the general pass,
      // which restarts tracking and updates all of the activity's views.
      if (!RuntimeFlags.enabled) {
        return;
      }
    }
    FeatureFlags.startTracking();
    viewTracker.downloadManager.update(viewTracker.getActivityViews(activity));
    viewTracker.trackView(null, ActivityNames.get(activity));
  }

  // posted to the dispatcher's queue, it waits for the resumed activity
  @Override
  public void run() {
    viewTracker.activityDispatcher.applyListener(this);
  }
}
