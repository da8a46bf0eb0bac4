package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands a downloaded image back to the image cache. */
final class DownloadCallback {
    final ImageCache this$0;

    DownloadCallback(ImageCache imageCache, SyntheticAccess access) {
        this.this$0 = imageCache;
    }

    void onDownloaded(URI uri, Bitmap bitmap, int requestId) {
        this$0.deliverBitmap(uri, bitmap, requestId);
    }
}
