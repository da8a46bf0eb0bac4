/*
 * capture compresses a whole bitmap to PNG into a new CaptureData whose bounds cover the full
 * bitmap. retryAfter runs the recording again later on the scheduler pool.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Turns screenshots into PNG data for the editor, and retries a recording that failed.
 */
class ScreenCapture {
    final ScreenshotRecorder recorder;

    ScreenCapture(ScreenshotRecorder recorder) {
        this.recorder = recorder;
    }

    CaptureData capture(Bitmap bitmap) {
        CaptureData data = new CaptureData(this);
        data.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        data.imageBuffer = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. ready is false when compression
        // fails, and buildPayload treats that as an error.
        data.ready = bitmap.compress(Bitmap.CompressFormat.PNG, 100, data.imageBuffer);
        return data;
    }

    void retryAfter(long millis) {
        // Schedules the recorder's resume after the delay, so a window not yet laid out is tried
        // again.
        ThreadPools.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                recorder.resume();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }
}
