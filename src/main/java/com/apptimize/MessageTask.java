package com.apptimize;

import android.os.Message;

/**
 * Hands a message to the dispatcher of its handler; it keeps a copy, for the looper recycles the message
 * once handled.
 */
class MessageTask implements Runnable {
    final DispatchHandler this$0;
    final Message val$msg;

    MessageTask(DispatchHandler handler, Message msg) {
        this.this$0 = handler;
        this.val$msg = Message.obtain(msg);
    }

    @Override
    public void run() {
        try {
            this$0.outer.dispatch(val$msg);
        } finally {
            val$msg.recycle();
        }
    }
}
