/*
 * Wraps no drawable: its info is null, so code reading that info must handle null.
 */
package com.apptimize;

/** Stands for a missing drawable. */
class EmptyDrawableWrapper extends DrawableWrapper {
    EmptyDrawableWrapper() {
        super(null);
    }
}
