/*
 * One-method interface that turns a source string into a Drawable.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Turns the source named in a drawable value (an image URI, a resource name) into a drawable.
 */
interface ValueConverter {
    Drawable toDrawable(String source);
}
