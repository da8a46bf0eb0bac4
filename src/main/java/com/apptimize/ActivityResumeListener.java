package com.apptimize;

import android.app.Activity;

class ActivityResumeListener implements ActivityCallback {

  final ViewTracker viewTracker;

  ActivityResumeListener(ViewTracker tracker) {
    this.viewTracker = tracker;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (viewTracker.hasActivityView(activity)) {
      FeatureFlags.stopTracking();
      viewTracker.dispatcher.update(viewTracker.getActivityView(activity).getView());
      viewTracker.trackView(viewTracker.getActivityView(activity), ActivityNames.get(activity));
      if (!RuntimeFlags.enabled) {
        return;
      }
    }
    FeatureFlags.startTracking();
    viewTracker.dispatcher.update(viewTracker.getActivityViews(activity));
    viewTracker.trackView(null, ActivityNames.get(activity));
  }
}
