/*
 * Handler on a given Looper that does no work there itself. It wraps each message in a MessageTask
 * and runs it on MessageDispatcher.executor through Guard.execute.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler extends Handler {

  final MessageDispatcher dispatcher;

  DispatchHandler(MessageDispatcher dispatcher, Looper looper) {
    super(looper);
    this.dispatcher = dispatcher;
  }

  @Override
  public void handleMessage(final Message msg) {
    Guard.execute(MessageDispatcher.executor, new MessageTask(this, msg));
  }
}
