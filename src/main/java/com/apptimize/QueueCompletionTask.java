package com.apptimize;

/** Runs when images fetched outside a snapshot's load (a queued URI, a new configuration) are in. */
final class QueueCompletionTask implements Runnable {
    final ImageCache this$0;

    QueueCompletionTask(ImageCache imageCache) {
        this.this$0 = imageCache;
    }

    @Override
    public void run() {
        Logger.debugForced(ImageCache.logTag, "images loaded");
    }
}
