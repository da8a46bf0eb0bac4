/*
 * Forwards every scroll change in a view tree to the tracker's screenshot recorder through
 * notifyScrolled, carrying no data of its own.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
	final ViewTracker viewTracker;

	ScrollChangeListener(ViewTracker viewTracker) {
		this.viewTracker = viewTracker;
	}

	public void onScrollChanged() {
		viewTracker.screenshotRecorder.notifyScrolled();
	}
}
