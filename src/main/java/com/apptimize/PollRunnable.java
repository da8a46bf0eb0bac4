/*
 * Each run raises pollingThread.updateCount by one, so a count that stops growing means the posted
 * runs are not happening.
 */
package com.apptimize;

/**
 * Run on the main thread by the polling thread: it counts that the main thread is still running.
 */
final class PollRunnable implements Runnable {
    final PollingThread pollingThread;

    PollRunnable(PollingThread pollingThread) {
        this.pollingThread = pollingThread;
    }

    @Override
    public void run() {
        pollingThread.updateCount++;
    }
}
