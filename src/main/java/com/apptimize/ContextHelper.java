/*
 * Fetches image bytes off the calling thread and turns them into bitmaps. download reads the disk
 * cache first and goes to the network only when the offline check returns false; it then stores
 * what it fetched, decodes it, and passes a decoded bitmap with its request id to the callback.
 * getCachedBitmap is the synchronous, cache-only counterpart and never touches the network. The
 * collaborators are fixed in the constructor, and a helper made by from carries only the
 * application context, with every other collaborator null.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Downloads images on the executor, through the disk cache, and hands them to the callback. */
class ContextHelper {
    final Context context;
    private final DownloadCallback callback;
    private final ExecutorService executor;
    private final OfflineCheck monitor;
    private final DiskCache diskCache;

    ContextHelper(DownloadCallback callback, Context context, ExecutorService executor, OfflineCheck monitor, DiskCache diskCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.monitor = monitor;
        this.diskCache = diskCache;
    }

    /** A helper that only knows the app's context. */
    static ContextHelper from(Context context) {
        // Keeps the application context of whatever context is passed in; callback, executor,
        // offline check and disk cache are all null here.
        return new ContextHelper(null, context.getApplicationContext(), null, null, null);
    }

    void download(final URI uri, final int requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = diskCache.read(uri);
                    if (bytes == null) {
                        // A true result means offline, so the download is dropped and the callback
                        // never fires for this request.
                        if (monitor.get()) {
                            Logger.warningForced(ImageCache.logTag, "offline, not downloading " + uri);
                            return;
                        }
                        bytes = fetch(uri);
                        // Stored before decoding, so bytes that later fail to decode still stay in
                        // the cache.
                        diskCache.store(uri, bytes);
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray returns null for bytes it cannot decode, and such a download
                    // is skipped without a callback.
                    if (bitmap != null) {
                        callback.onDownloaded(uri, bitmap, requestId);
                    }
                } catch (IOException e) {
                    Logger.warningForcedThrowable(ImageCache.logTag, "download failed: " + uri, e);
                }
            }
        });
    }

    private static byte[] fetch(URI uri) throws IOException {
        try (InputStream in = uri.toURL().openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The image stored for the URI, or null. */
    Bitmap getCachedBitmap(URI uri) {
        try {
            byte[] bytes = diskCache.read(uri);
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
