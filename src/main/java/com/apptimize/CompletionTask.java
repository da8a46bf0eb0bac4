package com.apptimize;

import java.util.List;

/** Runs the callbacks waiting on an image request once all its images are in. */
final class CompletionTask implements Runnable {
    final ImageCache this$0;
    final int requestId;

    CompletionTask(ImageCache imageCache, int requestId) {
        this.this$0 = imageCache;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        List<Runnable> callbacks = this$0.callbacks.remove(requestId);
        if (callbacks != null) {
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }
}
