/*
 * Runnable that, under the shared lock, clears override and custom attributes, shuts down the
 * current instance, and, if asked, sets up again with the same context, app key, user ID and
 * options.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;

final class ResetTask implements Runnable {

    final boolean setupAgain;

    ResetTask(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {

            Apptimize.overrideAttributes = new HashMap();

            Apptimize.customAttributes = null;

            // The attributes are cleared even when no instance exists.
            if (Apptimize.instance == null) {
                return;
            }

            // Read before shutdown so setup can reuse them.
            final Context context = Apptimize.instance.getAppContext();
            final String appKey = Apptimize.instance.getAppKey();
            Apptimize.instance.shutdown();

            if (!setupAgain) {
                // return silently
                return;
            }
            // Cleared before setup runs.
            Apptimize.started = false;
            final ConfigHolder configuration = DeviceChecks.createConfig(context);

            Apptimize.setup(context, appKey, configuration, Apptimize.instance.getUserId(), Apptimize.instance.getOptions());
        }
    }
}
