/*
 * Keeps a drawable's info together with its color as an int.
 */
package com.apptimize;

/** A color drawable's color. */
class ColorWrapper extends DrawableWrapper {
    final int color;

    ColorWrapper(DrawableInfo info, int color) {
        super(info);
        this.color = color;
    }
}
