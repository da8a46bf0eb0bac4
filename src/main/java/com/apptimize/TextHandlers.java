/*
 * Adds two text view properties to the registry: the text as a CharSequence, and the text size,
 * which goes through TextSizeProperty instead of the generic ViewProperty.
 */
package com.apptimize;

import android.widget.TextView;

/** Registers the properties of text views. */
final class TextHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<CharSequence, TextView>(CharSequence.class, TextView.class, "text"));
        registry.add(new TextSizeProperty(Float.class, TextView.class, "textSize"));
    }
}
