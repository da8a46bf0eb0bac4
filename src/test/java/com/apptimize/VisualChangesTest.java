/*
 * Starts the SDK, shows an activity whose content is a LinearLayout holding a TextView, a CheckBox
 * and an ImageView, and waits until the view tracker has seen views. Each change is a JSON entry
 * with a path, a property name and a value. It is sent either through the config store handler's
 * preview or inside a tag action installed as a variant. The main looper is then idled and the
 * views' properties are read. The path helper gives one element per level, so a test can replace a
 * single element to check how paths are matched.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Visual changes applied to views: the tags of the editor's preview (through the handler that the view tracker
 * registers on the command dispatcher) or of a config reach the views of the resumed activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualChangesTest {
    private PropertyFilter sdk;
    private Activity activity;
    private LinearLayout content;
    private TextView text;

    @Before
    public void startAndShow() throws Exception {
        // Stopped again with stopDebuggable after each test.
        sdk = SdkFixture.startDebuggable("app-key");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        content = new LinearLayout(activity);
        text = new TextView(activity);
        content.addView(text);
        content.addView(new CheckBox(activity));
        content.addView(new ImageView(activity));
        activity.setContentView(content);
        controller.start().resume().visible();
        // the resumed activity's tree is built on the dispatcher's queue
        for (long end = System.currentTimeMillis() + 5000;
             Apptimize.viewTracker.getAllViews().isEmpty() && System.currentTimeMillis() < end; ) {
            // Polls for up to five seconds, running main-looper tasks and sleeping 10 ms each
            // round, until the tracker reports at least one view.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void stop() throws Exception {
        SdkFixture.stopDebuggable(sdk);
    }

    // The path from the activity down to the view: any element at each level.
    private JSONArray pathTo(View view) {
        // Element zero stands for the activity; a test can put a real activity element there.
        JSONArray path = new JSONArray().put(new JSONObject());
        // Adds one element for each view from the target up to, but not including, the decor view.
        for (View v = view; v != activity.getWindow().getDecorView(); v = (View) v.getParent()) {
            path.put(new JSONObject());
        }
        // A closing element ends the path. A view whose parent is the decor view therefore gets a
        // path of three elements.
        return path.put(new JSONObject());
    }

    private static JSONObject change(JSONArray path, String name, Object value) throws Exception {
        return new JSONObject().put("path", path).put("name", name).put("value", value);
    }

    // The editor's preview command; the key of its tags is a hidden (empty) string, as the code reads it.
    private void preview(JSONObject... changes) throws Exception {
        JSONArray entries = new JSONArray();
        for (JSONObject change : changes) {
            entries.put(change);
        }
        // Wraps all entries in one tag object inside the command's array, which is the shape the
        // handler reads.
        JSONObject command = new JSONObject().put("", new JSONArray().put(new JSONObject().put("entries", entries)));
        sdk.getConfigStore().handler.preview(command);
        // Runs the main-thread work the preview posted, so the views are updated before the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void previewedTagsReachTheViewsOfTheResumedActivity() throws Exception {
        preview(change(pathTo(text), "textSize", 30), change(pathTo(text), "text", "Hello"));

        assertEquals(30f, text.getTextSize(), 0f);
        assertEquals("Hello", text.getText().toString());
    }

    // Each handler module registers its properties for its view class; an image comes from the image cache.
    @Test
    public void handlerModulesSetTheirPropertiesOnTheirViewClasses() throws Exception {
        CheckBox box = (CheckBox) content.getChildAt(1);
        ImageView image = (ImageView) content.getChildAt(2);
        URI uri = URI.create("http://127.0.0.1/logo.png");
        // Puts a 2x2 bitmap in the image cache under the URI first, so the image change can take
        // it from the cache.
        Apptimize.viewTracker.imageCache.deliverBitmap(uri, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0);

        preview(change(pathTo(content), "alpha", 0.5), change(pathTo(text), "paddingRight", 7),
                change(pathTo(box), "checked", true), change(pathTo(image), "image", uri.toString()),
                change(pathTo(content), "visibility", View.INVISIBLE));

        assertEquals(0.5f, content.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(7, text.getPaddingRight());
        assertTrue(box.isChecked());
        // The image view holds the very drawable the cache keeps for that URI.
        assertSame(Apptimize.viewTracker.imageCache.drawables.get(uri), image.getDrawable());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    // A change reaches a view only where every element of its path holds what the view's element holds.
    @Test
    public void changesFollowTheElementPathFromTheActivity() throws Exception {
        // Element zero is replaced with an Activity element, which the shown activity matches, and
        // with an Application element, which it does not match.
        JSONArray thisActivity = pathTo(text).put(0, ElementFactory.create(Activity.class, null, null).toJson());
        JSONArray otherActivity = pathTo(text).put(0, ElementFactory.create(Application.class, null, null).toJson());
        JSONArray otherParent = pathTo(text);
        // Index length - 2 is the element of the topmost view below the decor view; it is replaced
        // with a list element.
        otherParent.put(otherParent.length() - 2, new JSONObject().put("kind", "list"));

        preview(change(thisActivity, "textSize", 30), change(otherActivity, "textSize", 40),
                change(otherParent, "textSize", 50), change(pathTo(content), "textSize", 60));

        // Only the first change reaches the text. The value 40 fails at the activity element, 50
        // fails at the replaced element, and 60 is addressed to content.
        assertEquals(30f, text.getTextSize(), 0f);
    }

    // A change that names no property of the view binds an event named by its value, tracked once.
    @Test
    public void unknownPropertyBindsAnEventTrackedOnce() throws Exception {
        final List<String> tracked = new ArrayList<>();
        // Collects the names of tracked events through a tracker added to the download manager.
        Apptimize.viewTracker.downloadManager.addTracker(new EventSink() {
            @Override
            public void onEvent(String name, Config bucket, Map<String, Object> properties) {
                tracked.add(name);
            }

            @Override
            public void onTimeChanged(long until) {
            }

            @Override
            public void send(String key, String sourceId, Object[] payload) {
            }
        });
        JSONObject binding = change(pathTo(text), "tapped", "buy-clicked");

        preview(binding);
        // The binding arrives in two previews, the second alongside a text change. The count below
        // shows that the event was still tracked only once.
        preview(binding, change(pathTo(text), "text", "Hello"));

        assertEquals("Hello", text.getText().toString());
        assertEquals(1, Collections.frequency(tracked, "buy-clicked"));
    }

    // A config's tags reach the views too, those of the variant the user is enrolled in only.
    @Test
    public void aConfigAppliesTheTagsOfTheEnrolledVariantOnly() throws Exception {
        // Two variants of the same experiment carry different tags, and the user is enrolled in
        // one of them.
        SdkFixture.install(sdk, SdkFixture.variant(1, "font", "big", tag(change(pathTo(text), "textSize", 30))),
                SdkFixture.variant(2, "font", "renamed", tag(change(pathTo(text), "text", "Renamed"))));
        for (long end = System.currentTimeMillis() + 5000;
             text.getTextSize() != 30f && text.length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }

        Set<Long> enrolled = sdk.getExperiments().getState().getIds();
        assertEquals(1, enrolled.size());
        // Whichever variant id is enrolled, its change is applied and the other variant's is not.
        assertEquals(enrolled.contains(1L), text.getTextSize() == 30f);
        assertEquals(enrolled.contains(2L), "Renamed".equals(text.getText().toString()));
    }

    /**
     * Builds a tag action from raw changes, using the fixture's header and metadata.
     */
    private static TagAction tag(JSONObject... changes) throws Exception {
        List<TagEntry> entries = new ArrayList<>();
        for (JSONObject change : changes) {
            entries.add(new TagEntry(change));
        }
        return new TagAction(new Tag(entries), SdkFixture.header(), SdkFixture.meta());
    }
}
