/*
 * Takes the request's callback list out of the image cache and runs each callback in list order on
 * the current thread.
 */
package com.apptimize;

import java.util.List;

/** Runs the callbacks waiting on an image request once all its images are in. */
final class CompletionTask implements Runnable {
    final ImageCache imageCache;
    final int requestId;

    CompletionTask(ImageCache imageCache, int requestId) {
        this.imageCache = imageCache;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Because the list is removed before it runs, a second run for the same id finds null and
        // does nothing.
        List<Runnable> callbacks = imageCache.callbacks.remove(requestId);
        if (callbacks != null) {
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }
}
