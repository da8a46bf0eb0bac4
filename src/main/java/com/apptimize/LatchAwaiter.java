package com.apptimize;

import java.util.concurrent.TimeUnit;

class LatchAwaiter implements Runnable {
	final ActivityTracker2 tracker;

	LatchAwaiter(ActivityTracker2 tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		try {
			ActivityTracker2.getLatch(tracker).await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}
}
