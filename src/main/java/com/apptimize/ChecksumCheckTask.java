package com.apptimize;

/**
 * Compares the checksum that the last edit of the shared preferences stored with the checksum of the
 * preferences that this process sees; on a mismatch it reports it.
 */
class ChecksumCheckTask implements Runnable {
    final ProcessSync this$0;
    final String val$name;
    final long val$msgChecksum;
    final long val$myChecksum;

    ChecksumCheckTask(ProcessSync processSync, String name, long msgChecksum, long myChecksum) {
        this.this$0 = processSync;
        this.val$name = name;
        this.val$msgChecksum = msgChecksum;
        this.val$myChecksum = myChecksum;
    }

    @Override
    public void run() {
        if (val$msgChecksum != val$myChecksum) {
            new ChecksumMismatchRunnable(this).run();
        }
    }
}
