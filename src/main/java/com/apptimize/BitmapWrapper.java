/*
 * Keeps a drawable's info together with the bitmap the BitmapDrawable held when the wrapper was
 * made.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable's bitmap. */
class BitmapWrapper extends DrawableWrapper {
    final Bitmap bitmap;

    BitmapWrapper(DrawableInfo info, BitmapDrawable drawable) {
        super(info);
        this.bitmap = drawable.getBitmap();
    }
}
