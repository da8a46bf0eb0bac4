/*
 * Unchecked. The message is the drawable's toString, or the text null when the drawable is null.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/** Thrown when a drawable of a kind that cannot be wrapped is met. */
class UnsupportedDrawableException extends RuntimeException {
    UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable));
    }
}
