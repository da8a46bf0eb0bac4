/*
 * Binds one activity to a recorder so that recorder.record(activity) can be handed to any executor
 * or handler as a plain Runnable.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {
	final Activity activity;
	final ScreenshotRecorder recorder;

	ActivityRunnable(ScreenshotRecorder recorder, Activity activity) {
		this.recorder = recorder;
		this.activity = activity;
	}

	@Override
	public void run() {
		recorder.record(activity);
	}
}
