/*
 * Wraps a looper in a DispatchHandler that hands its messages back here, where dispatch runs the
 * Runnable stored in each message.
 */
package com.apptimize;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;

/**
 * Takes the messages sent to its handler on a looper and runs the task each carries on an executor,
 * one at a time.
 */
class MessageDispatcher {
    static final Executor executor = ThreadPools.singleExecutor;

    final DispatchHandler handler;

    MessageDispatcher(Looper looper) {
        handler = new DispatchHandler(this, looper);
    }

    /**
     * The message's obj must be a Runnable, or the cast throws ClassCastException.
     */
    void dispatch(Message message) {
        ((Runnable) message.obj).run();
    }
}
