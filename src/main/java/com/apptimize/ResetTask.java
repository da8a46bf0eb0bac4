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

            Apptimize.cachedValues = new HashMap();

            Apptimize.currentState = null;

            if (Apptimize.session == null) {
                return;
            }

            final Context context = Apptimize.session.getContext();
            final String appKey = Apptimize.session.getAppKey();
            Apptimize.session.shutdown();

            if (!setupAgain) {
                // return silently
                return;
            }
            final AptConfiguration configuration = DeviceChecks.createConfig(context);

            Apptimize.setup(context, appKey, configuration, Apptimize.session.getUserId(), Apptimize.session.getOptions());
        }
    }
}
