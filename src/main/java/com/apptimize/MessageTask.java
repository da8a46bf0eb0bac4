/*
 * Runs one message through its handler's dispatcher, using a private copy of the message for as
 * long as the task lives.
 */
package com.apptimize;

import android.os.Message;

/**
 * Hands a message to the dispatcher of its handler; it keeps a copy, for the looper recycles the message
 * once handled.
 */
class MessageTask implements Runnable {
    final DispatchHandler handler;
    final Message message;

    MessageTask(DispatchHandler handler, Message message) {
        this.handler = handler;
        this.message = Message.obtain(message);
    }

    @Override
    public void run() {
        try {
            handler.dispatcher.dispatch(message);
        } finally {
            // The finally block returns the copy to the pool whether dispatch returns or throws;
            // the copy must not be touched after that.
            message.recycle();
        }
    }
}
