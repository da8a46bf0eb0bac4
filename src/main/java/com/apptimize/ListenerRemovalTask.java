/*
 * Runnable that unregisters one experiments-processed listener while holding the shared Apptimize
 * lock. It removes the listener from the running instance, when there is one, and from the static
 * listener collection.
 */
package com.apptimize;

final class ListenerRemovalTask implements Runnable {
    final Apptimize.OnExperimentsProcessedListener listener;
    private static final String logTag;

    static {
        // Builds the log message with the same kind of position-keyed XOR routine, here using five
        // other key values.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logTag = new String(chars).intern();
    }

    ListenerRemovalTask(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.listener = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            // When a core exists and its log call returns true, the task returns before removing
            // anything; with no core, both removals go ahead.
            if (Apptimize.core != null && Apptimize.core.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag)) {
                return;
            }
            if (Apptimize.instance != null) {
                Apptimize.instance.removeExperimentsListener(this.listener);
            }
            Apptimize.onExperimentsProcessedListeners.remove(this.listener);
        }
    }
}
