/*
 * Declares a single no-argument callback, onComplete, for implementers to receive.
 */
package com.apptimize;

public interface CompletionListener {

  void onComplete();
}
