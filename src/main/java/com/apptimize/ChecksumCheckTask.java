/*
 * Compares two checksums fixed at construction. Only when they differ does it run a
 * ChecksumMismatchRunnable given this task, which carries the writer name and both values.
 */
package com.apptimize;

/**
 * Compares the checksum that the last edit of the shared preferences stored with the checksum of the
 * preferences that this process sees; on a mismatch it reports it.
 */
class ChecksumCheckTask implements Runnable {
    final ProcessSync processSync;
    final String writerName;
    final long storedChecksum;
    final long ownChecksum;

    ChecksumCheckTask(ProcessSync processSync, String writerName, long storedChecksum, long ownChecksum) {
        this.processSync = processSync;
        this.writerName = writerName;
        this.storedChecksum = storedChecksum;
        this.ownChecksum = ownChecksum;
    }

    @Override
    public void run() {
        // Equal values do nothing: 42 and 42 end here, while 42 and 43 run the mismatch handler on
        // the current thread.
        if (storedChecksum != ownChecksum) {
            new ChecksumMismatchRunnable(this).run();
        }
    }
}
