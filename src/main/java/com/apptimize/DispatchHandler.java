package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler extends Handler {

  final MessageDispatcher outer;

  DispatchHandler(MessageDispatcher outer, Looper looper) {
    super(looper);
    this.outer = outer;
  }

  @Override
  public void handleMessage(final Message msg) {
    Guard.execute(MessageDispatcher.executor, new MessageTask(this, msg));
  }
}
