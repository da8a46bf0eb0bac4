/*
 * Records the current activity for the connected editor. resume checks the transport and asks the
 * dispatcher for the activity. record draws the activity's decor view into a bitmap and hands it,
 * with the tracker's view JSON, to an upload task on a single-thread executor. buildPayload turns
 * that bitmap into a base64 PNG and packs it with the settings, count, target, screen and views
 * into one JSON object. applyConfig and notifyScrolled both end in resume, so a settings change or
 * a scroll brings a fresh recording.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.net.URI;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * While the editor is connected: records the resumed activity (a screenshot and its view trees)
 * and sends it to the editor, and asks the editor for the images that only it has.
 */
class ScreenshotRecorder implements ActivityHandler {
    private final ViewTracker tracker;
    final CommandDispatcher commands;
    private final ActivityDispatcher dispatcher;
    final ScreenCapture screenCapture = new ScreenCapture(this);
    /**
     * Starts as an empty object; applyConfig replaces it as a whole.
     */
    JSONObject settings = new JSONObject();
    int shotCount;
    String target;
    String screenName;

    ScreenshotRecorder(ViewTracker tracker, CommandDispatcher commands, ApptimizeOptions options, ActivityDispatcher dispatcher) {
        this.tracker = tracker;
        this.commands = commands;
        this.dispatcher = dispatcher;
    }

    // An image that only the editor has: the editor is asked for it.
    @Override
    @SneakyThrows
    public void requestImage(URI uri) {
        // Without a command dispatcher the request is dropped silently.
        if (commands != null) {
            commands.sendMessage(new JSONObject().put("requestImage", uri.toString()));
        }
    }

    void setTarget(String target) {
        this.target = target;
    }

    void applyConfig(JSONObject config) {
        this.settings = config;
        resume();
    }

    void notifyScrolled() {
        resume();
    }

    // Records the resumed activity, when the editor is there to see it.
    void resume() {
        // Without a ready transport a screenshot would have nowhere to go, so recording is skipped
        // rather than queued.
        if (commands == null || !commands.isTransportReady()) {
            return;
        }
        dispatcher.applyListener(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                new ActivityRunnable(ScreenshotRecorder.this, activity).run();
            }
        });
    }

    void record(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A decor view of zero width or height is not laid out yet, and createBitmap rejects zero
        // sizes, so recording is tried again 200 ms later.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            screenCapture.retryAfter(200L);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Drawing happens on the calling thread. The upload task runs on the single executor, so
        // uploads run one at a time in submission order.
        ThreadPools.singleExecutor.execute(new ScreenshotUploadTask(this, bitmap, tracker.getActivityJson(activity)));
    }

    static JSONObject buildPayload(ScreenshotRecorder recorder, Bitmap bitmap, JSONObject settings, int count, JSONArray views) throws ConstructionException {
        CaptureData data = recorder.screenCapture.capture(bitmap);
        if (!data.ready) {
            // A failed PNG compression ends the build with ConstructionException instead of
            // producing a payload without an image.
            throw new ConstructionException(null, null);
        }
        try {
            // Base64 NO_WRAP keeps the image on one line inside the JSON string. Width and height
            // come from the captured bounds, which equal the bitmap's size.
            return new JSONObject()
                    .put("screenshot", Base64.encodeToString(data.imageBuffer.toByteArray(), Base64.NO_WRAP))
                    .put("width", data.bounds.width())
                    .put("height", data.bounds.height())
                    .put("count", count)
                    .put("settings", settings)
                    .put("target", recorder.target)
                    .put("screen", recorder.screenName)
                    .put("views", views);
        } catch (JSONException e) {
            // A JSONException here is turned into an unchecked IllegalStateException, so callers
            // see only ConstructionException as a checked failure.
            throw new IllegalStateException(e);
        }
    }
}
