/*
 * Starts the session once the SDK is ready. Under the global Apptimize lock it checks readiness
 * and the session monitor, logs a message and returns if either is missing, and otherwise marks
 * the monitor started and starts the session.
 */
package com.apptimize;

final class ApptimizeStarter implements Runnable
{
    private static final String message;
    
    @Override
    public void run() {
        // Holding the lock makes the isStarted check and setStarted one step, so two runs of this
        // starter cannot both call startSession.
        synchronized (Apptimize.lock) {
            if (!Apptimize.ready || Apptimize.sessionMonitor == null) {
                Logger.info(Apptimize.TAG, message);
                return;
            }
            if (!Apptimize.sessionMonitor.isStarted()) {
                Apptimize.sessionMonitor.setStarted(true);
                Apptimize.startSession();
            }
        }
    }
    
    static {
        // Decode the message string.
        final char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters.
        for (int position = 0; position < chars.length; position++) {
            final int key;
            switch (position % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        message = new String(chars).intern();
    }
}
