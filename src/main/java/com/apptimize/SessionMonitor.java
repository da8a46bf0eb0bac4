/*
 * Starts a daemon PollingThread to watch the main thread and supplies the main thread's current
 * stack as text for its reports.
 */
package com.apptimize;

import android.os.Looper;

/**
 * Watches the main thread while the session runs: a {@link PollingThread} posts to it and reports the
 * main thread's stack when a post is not run in time.
 */
class SessionMonitor {
    static final String tag = SessionMonitor.class.getSimpleName();
    static final ServiceLocator serviceLocator = Apptimize.serviceLocator;
    static final int POLL_MILLIS = 5000;

    private boolean started;

    boolean isStarted() {
        return started;
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    void start() {
        PollingThread thread = new PollingThread(this, POLL_MILLIS);
        // Daemon, so the poller never keeps the process alive; each start() makes a new thread and
        // leaves the started flag unchanged.
        thread.setDaemon(true);
        thread.start();
    }

    /** The main thread's stack, one frame a line. */
    static String describeState(PollingThread thread) {
        StringBuilder state = new StringBuilder();
        // Reads the main thread's stack from whichever thread calls this; the argument is unused.
        for (StackTraceElement frame : Looper.getMainLooper().getThread().getStackTrace()) {
            state.append(frame).append('\n');
        }
        return state.toString();
    }
}
