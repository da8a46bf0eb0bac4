package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

/** The image cache's loaded drawables, looked up by URI. */
final class ImageCacheListener implements ImageListener {
    final ImageCache this$0;

    ImageCacheListener(ImageCache imageCache, SyntheticAccess access) {
        this.this$0 = imageCache;
    }

    @Override
    public Drawable toDrawable(String uri) {
        synchronized (this$0) {
            return this$0.drawables.get(URI.create(uri));
        }
    }
}
