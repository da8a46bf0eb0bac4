/*
 * Captures a drawable's bounds and alpha when it is created, and strips framework wrapper
 * drawables down to the drawable they hold.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** What a wrapped drawable keeps of the drawable it came from: its bounds and alpha. */
final class DrawableInfo {
    final Rect bounds;
    final int alpha;

    private DrawableInfo(Rect bounds, int alpha) {
        this.bounds = bounds;
        this.alpha = alpha;
    }

    static DrawableInfo from(Drawable drawable) {
        // copyBounds returns a new Rect, so later changes to the drawable's bounds do not reach
        // this snapshot.
        return new DrawableInfo(drawable.copyBounds(), drawable.getAlpha());
    }

    /** Strips the drawables that only wrap another one (inset, scale, clip, ...). */
    static Drawable unwrap(Drawable drawable) {
        // Stops at the first wrapper that holds no inner drawable and returns that wrapper; a
        // drawable that is not a wrapper comes back unchanged.
        while (drawable instanceof android.graphics.drawable.DrawableWrapper
                && ((android.graphics.drawable.DrawableWrapper) drawable).getDrawable() != null) {
            drawable = ((android.graphics.drawable.DrawableWrapper) drawable).getDrawable();
        }
        return drawable;
    }
}
