/*
 * Base for decomposed drawables, holding the bounds-and-alpha info they share.
 */
package com.apptimize;

/** A drawable taken apart into the values that describe it. */
abstract class DrawableWrapper {
    final DrawableInfo info;

    DrawableWrapper(DrawableInfo info) {
        this.info = info;
    }
}
