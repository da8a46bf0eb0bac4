/*
 * Completion callback that, when run, only writes a forced debug log line under the image cache's
 * log tag.
 */
package com.apptimize;

/** Runs when images fetched outside a snapshot's load (a queued URI, a new configuration) are in. */
final class QueueCompletionTask implements Runnable {
    final ImageCache imageCache;

    QueueCompletionTask(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public void run() {
        Logger.debugForced(ImageCache.logTag, "images loaded");
    }
}
