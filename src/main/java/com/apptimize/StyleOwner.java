/*
 * Carries one style version and its styles; running it passes a StyleVersionListener built on this
 * object to the tracker's activity dispatcher through applyListener.
 */
package com.apptimize;

import java.util.List;

/**
 * Styles captured at a style version; when run, applies them on the resumed activity.
 */
class StyleOwner implements Runnable {
    final ViewTracker tracker;
    final Integer styleVersion;
    final List<Tag> styles;

    StyleOwner(ViewTracker tracker, Integer styleVersion, List<Tag> styles) {
        this.tracker = tracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        tracker.activityDispatcher.applyListener(new StyleVersionListener(this));
    }
}
