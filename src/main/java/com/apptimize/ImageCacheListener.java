/*
 * Looks a URI string up in the image cache's drawables while holding the cache's lock. URI.create
 * throws IllegalArgumentException on a malformed string.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

/** The image cache's loaded drawables, looked up by URI. */
final class ImageCacheListener implements ImageListener {
    final ImageCache imageCache;

    ImageCacheListener(ImageCache imageCache, SyntheticAccess access) {
        this.imageCache = imageCache;
    }

    @Override
    public Drawable toDrawable(String uri) {
        synchronized (imageCache) {
            return imageCache.drawables.get(URI.create(uri));
        }
    }
}
