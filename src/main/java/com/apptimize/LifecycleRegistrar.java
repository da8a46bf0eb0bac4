package com.apptimize;

import android.app.Application;

// Registers activity lifecycle callbacks on the application.
class LifecycleRegistrar {
    static void registerCallbacks(Application app, Application.ActivityLifecycleCallbacks callbacks) {
        app.registerActivityLifecycleCallbacks(callbacks);
    }
}
