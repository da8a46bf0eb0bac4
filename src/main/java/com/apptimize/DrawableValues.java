/*
 * Builds drawable values in two ways: from a live drawable, keeping its color when it is a plain
 * color drawable, or from JSON, where a number becomes a color and anything else becomes a source
 * string.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Makes drawable values from drawables and from JSON values (a color number or a source string).
 */
final class DrawableValues {
    static DrawableValue fromDrawable(Drawable drawable) {
        // Only a ColorDrawable yields a color; any other drawable leaves color null and is carried
        // as is.
        Integer color = drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : null;
        return new DrawableValue(color, null, drawable);
    }

    static DrawableValue fromJson(Object value) {
        if (value instanceof Number) {
            // intValue narrows the number, so a long value keeps only its low 32 bits.
            return new DrawableValue(((Number) value).intValue(), null, null);
        }
        // Null input gives a value with nothing set.
        return new DrawableValue(null, value == null ? null : value.toString(), null);
    }
}
