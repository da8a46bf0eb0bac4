/*
 * Runs a background check for an idle main thread. Each round posts pollTask to the main looper,
 * sleeps for intervalMillis, and then compares updateCount with the value it read before posting.
 * If the count changed, it starts another round. If not, it posts one StallReport, built from
 * SessionMonitor.describeState, as a VIEW_STATE event and ends. Apptimize.controlFlag, read once
 * at start, decides whether an interrupt or an attached debugger ends the loop.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class PollingThread extends Thread {
    final SessionMonitor monitor;
    private final int intervalMillis;

    private final Handler handler = new Handler(Looper.getMainLooper()); // run main thread callbacks on the main thread

    // compared before and after each sleep; an event is only written when it did not change in between
    volatile int updateCount = 0;

    private final Runnable pollTask = new PollRunnable(this);

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // strings are stored XOR-masked with a five-step rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    PollingThread(SessionMonitor monitor, int intervalMillis) {
        this.monitor = monitor;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void run() {
        // With a nonzero flag the loop goes on after interrupts, because catching the exception
        // clears the interrupt status that the while condition checks.
        final int flag = Apptimize.controlFlag;
        Logger.debugRemote(SessionMonitor.tag, strings[5]);
        while (!isInterrupted()) {
            // The count is read before the post, so any change the task makes on the main thread
            // shows up in the later comparison.
            final int lastUpdateCount = this.updateCount;

            Logger.debugRemote(SessionMonitor.tag, strings[2]);
            handler.post(pollTask);

            try {
                // With intervalMillis of 1000, the task is queued at about 0 ms and the counts are
                // compared at about 1000 ms.
                Thread.sleep(intervalMillis);
            } catch (InterruptedException interrupted) {
                if (flag == 0) {
                    break;
                }
            }

            // stop polling while a debugger is attached
            if (Debug.isDebuggerConnected() && flag == 0) {
                break;
            }

            Logger.debugRemote(SessionMonitor.tag, strings[8] + updateCount + strings[6] + lastUpdateCount);

            if (this.updateCount != lastUpdateCount) { // updated while sleeping, poll again
                continue;
            }

            String id = SessionMonitor.describeState(this);
            // The mode name is one of two fixed table entries, chosen by a substring test on the
            // state description.
            String modeName = id.contains(strings[0]) ? strings[7] : strings[1];
            SessionMonitor.serviceLocator.current().post(EventType.VIEW_STATE,
                    new StallReport(this, modeName, id));
            Logger.debugRemote(SessionMonitor.tag, strings[4] + modeName);
            Logger.debugRemote(SessionMonitor.tag, strings[9] + id);
            // After one report the thread exits; a Thread cannot be started again, so a new
            // instance is needed for further polling.
            break;
        }
        // Reached on every exit path: interrupt, debugger, or report.
        Logger.debugRemote(SessionMonitor.tag, strings[3]);
    }
}
