/*
 * Forwards a finished download, with its URI and request id, to the image cache's bitmap delivery;
 * the cache is the only state it holds.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands a downloaded image back to the image cache. */
final class DownloadCallback {
    final ImageCache imageCache;

    DownloadCallback(ImageCache imageCache, SyntheticAccess access) {
        this.imageCache = imageCache;
    }

    void onDownloaded(URI uri, Bitmap bitmap, int requestId) {
        imageCache.deliverBitmap(uri, bitmap, requestId);
    }
}
