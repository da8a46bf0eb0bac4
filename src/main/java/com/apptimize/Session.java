/*
 * A numbered session paired with the dispatcher its activity work runs on.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A session of the SDK: its number and the dispatcher its activity work runs on.
 */
class Session {
    private static final AtomicInteger count = new AtomicInteger();

    final ActivityDispatcher dispatcher;
    /**
     * Numbered from a process-wide atomic counter: the first Session gets 1, the next 2, with no
     * repeats across threads.
     */
    private final int id = count.incrementAndGet();

    Session(ActivityDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    int currentId() {
        return id;
    }
}
