/*
 * Clears FeatureFlags.supported on class load; reset refreshes FeatureFlags, ignoring its tag.
 */
package com.apptimize;

class SdkBootstrap {

  static {
    FeatureFlags.supported = false;
  }

  private SdkBootstrap() {
  }

  private static void reset(String logTag) {
    FeatureFlags.refresh();
  }
}
