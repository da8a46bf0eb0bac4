/*
 * Reports a checksum mismatch found by a ChecksumCheckTask. It logs the writer name, the current
 * process name and both checksums, then dispatches a CHECKSUM_MISMATCH event carrying a
 * ProcessChecksums built from this runnable and the process name. Every value is read from the
 * task's fields when run executes, not when the runnable is built.
 */
package com.apptimize;

class ChecksumMismatchRunnable implements Runnable {
    final ChecksumCheckTask checkTask;
    private static final String logFormat;

    static {
        // Decodes the obfuscated log format.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logFormat = new String(chars).intern();
    }

    ChecksumMismatchRunnable(ChecksumCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        String currentProcessName = DeviceChecks.getCurrentProcessName(this.checkTask.processSync.context);
        // The format receives four arguments in this order: writer name, process name, stored
        // checksum and own checksum, with the last two boxed as Long.
        Logger.warning(ProcessSync.tag, String.format(logFormat, this.checkTask.writerName, currentProcessName, Long.valueOf(this.checkTask.storedChecksum), Long.valueOf(this.checkTask.ownChecksum)));
        this.checkTask.processSync.events.dispatch(EventType.CHECKSUM_MISMATCH, new ProcessChecksums(this, currentProcessName));
    }
}
