package com.apptimize;

import java.util.List;

/**
 * Styles captured at a style version; when run, applies them on the resumed activity.
 */
class StyleOwner implements Runnable {
    final ViewTracker outer;
    final Integer styleVersion;
    final List<Tag> styles;

    StyleOwner(ViewTracker outer, Integer styleVersion, List<Tag> styles) {
        this.outer = outer;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        outer.executor.applyListener(new StyleVersionListener(this));
    }
}
