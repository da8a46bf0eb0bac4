/*
 * Describes a drawable property value as a color, a source string or an existing drawable, and
 * resolves it into a drawable against the value currently in place.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable as a property value: a color, or a source that a converter turns into a drawable.
 */
class DrawableValue {
    final Integer color;
    final String source;
    final Drawable drawable;
    private ValueConverter converter;

    DrawableValue(Integer color, String source, Drawable drawable) {
        this.color = color;
        this.source = source;
        this.drawable = drawable;
    }

    void applyConverter(ValueConverter converter) {
        this.converter = converter;
    }

    // This value made over the current one: what this value leaves open stays as it is.
    Drawable toDrawable(DrawableValue current) {
        // A source wins only when the current value carries a converter, and the drawable is made
        // by the current value's converter, not by this value's own.
        if (source != null && current.converter != null) {
            return current.converter.toDrawable(source);
        }
        if (color != null) {
            return new ColorDrawable(color);
        }
        // Neither applies, so the current drawable is kept. Example: a source set, a current value
        // with no converter and a null color give current.drawable.
        return current.drawable;
    }

    Object toJson() {
        // The color takes precedence; with neither a color nor a source set, the result is null.
        return color != null ? color : source;
    }
}
