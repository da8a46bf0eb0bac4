/*
 * Each save call schedules store.save() on the executor given at creation, so the calling thread
 * doesn't wait for the write. create keeps only the storage and the executor.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Makes the tasks that write a store out, run on the given executor.
 */
class TaskFactory {
    private final ComponentHolder storage;
    private final Executor executor;

    private TaskFactory(ComponentHolder storage, Executor executor) {
        this.storage = storage;
        this.executor = executor;
    }

    static TaskFactory create(ComponentHolder storage, ServiceLocator context, Executor executor) {
        return new TaskFactory(storage, executor);
    }

    void save(final ArrayStore store) {
        // Each call queues a separate task, so whether saves run in order depends on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                store.save();
            }
        });
    }
}
