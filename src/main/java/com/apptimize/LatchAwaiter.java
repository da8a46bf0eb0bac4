/*
 * Waits up to one second on the tracker's latch and then returns; an interrupt ends the wait early
 * and restores the interrupt flag.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class LatchAwaiter implements Runnable {
	final CallbackActivityTracker tracker;

	LatchAwaiter(CallbackActivityTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		try {
			CallbackActivityTracker.getLatch(tracker).await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}
}
