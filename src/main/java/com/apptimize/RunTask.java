/*
 * Holds a manager, a variant and the unmarked flag, so that running it later, on whatever executor
 * takes it, calls fireRunListener with them.
 */
package com.apptimize;

/**
 * Tells the run listener that an experiment ran.
 */
class RunTask implements Runnable {
    final DownloadManager manager;
    final ObjectNode variant;
    final boolean unmarked;

    RunTask(DownloadManager manager, ObjectNode variant, boolean unmarked) {
        this.manager = manager;
        this.variant = variant;
        this.unmarked = unmarked;
    }

    @Override
    public void run() {
        manager.fireRunListener(variant, unmarked);
    }
}
