/*
 * Registers an ActivityLifecycleDispatcher for this tracker with the application on the main
 * thread, and the constructor blocks until that registration has happened.
 */
package com.apptimize;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * An ActivityTracker fed by the application's activity lifecycle callbacks, as Activity methods
 * cannot be hooked on this host. The callbacks are registered on the main thread; a caller on
 * another thread waits (at most a second) until they are.
 */
class CallbackActivityTracker extends ActivityTracker implements Runnable {
    private final Application application;
    private final CountDownLatch latch = new CountDownLatch(1);

    CallbackActivityTracker(Application application) {
        super(application.getClassLoader());
        this.application = application;
        // On the main thread the registration runs directly. Posting it and then waiting would
        // block the very thread that has to run the post.
        if (DeviceChecks.isMainThread()) {
            run();
        } else {
            new Handler(Looper.getMainLooper()).post(this);
            new LatchAwaiter(this).run();
        }
    }

    @Override
    public void run() {
        LifecycleRegistrar.registerCallbacks(application, new ActivityLifecycleDispatcher(this, null));
        // Counted down only after registration, which releases whoever waits on the latch.
        latch.countDown();
    }

    /**
     * Static access to the private latch for the helpers that wait on it.
     */
    static CountDownLatch getLatch(CallbackActivityTracker tracker) {
        return tracker.latch;
    }
}
