/*
 * A Runnable that turns a bitmap and a view hierarchy into a payload through
 * ScreenshotRecorder.buildPayload and sends it on the recorder's command channel. The recorder's
 * shot counter advances only after a non-null payload is sent. A ConstructionException asks the
 * screen capture to retry after 200 instead.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotUploadTask implements Runnable {

    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotRecorder recorder;

    ScreenshotUploadTask(ScreenshotRecorder recorder, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.recorder = recorder;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            JSONObject payload;

            // The next number is stored only after sending, so a null payload or an exception
            // leaves shotCount unchanged; for example, 4 stays 4 and the next attempt reuses 5.
            int nextCount = recorder.shotCount + 1;
            payload = ScreenshotRecorder.buildPayload(recorder, shotBitmap, recorder.settings, nextCount, viewHierarchy);

            if (payload != null) {
                recorder.commands.sendMessage(payload);
                recorder.shotCount = nextCount;
            }

        } catch (ConstructionException e) {
            recorder.screenCapture.retryAfter(200L);
        }
    }
}
