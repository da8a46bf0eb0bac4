/*
 * Starts a debuggable SDK before each test, records the lifecycle tracker's start, background and
 * resume-from-background callbacks as a space-separated log, and stops the SDK afterwards. One
 * test drives a Robolectric activity through setup, then pause and stop, then start and resume,
 * and checks the log after each step. The other reads the realtime transport from the config store
 * and checks that it leaves CLOSED once an activity is set up.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Activity lifecycle tracking through what the start registers: real activity callbacks move the app
 * between foreground and background, and the editor connection runs only in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    /**
     * Each callback appends a word and a space, which is why every expected string ends with a
     * space.
     */
    private final StringBuilder events = new StringBuilder();
    private PropertyFilter sdk;

    @Before
    public void startDebuggableApp() throws Exception {
        sdk = SdkFixture.startDebuggable("app-key");
        Apptimize.lifecycleTracker.addListener(new LifecycleListener() {
            @Override public void onStart(Activity activity) { events.append("start "); }
            @Override public void onBackground() { events.append("background "); }
            @Override public void onResumeFromBackground(Activity activity) { events.append("back "); }
        });
    }

    @After
    public void stop() throws Exception {
        SdkFixture.stopDebuggable(sdk);
    }

    @Test
    public void activityCallbacksMoveTheAppBetweenForegroundAndBackground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("start ", events.toString());

        // The loop below polls up to 50 times, 100 ms apart, which is about five seconds. It idles
        // the main looper each time so pending main-thread work runs, and it stops as soon as
        // "background" is logged.
        activity.pause().stop();
        // the app counts as in the background once no activity has resumed for a while
        for (int i = 0; i < 50 && events.indexOf("background") < 0; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("start background ", events.toString());

        activity.start().resume();
        // Resuming after the background event gives the resume-from-background callback, not a
        // second start.
        assertEquals("start background back ", events.toString());
    }

    @Test
    public void editorConnectionStartsOnceAnActivityIsInTheForeground() {
        // The transport is read straight from its field so its state can be compared before and
        // after an activity exists.
        RealtimeConnection connection = sdk.getConfigStore().transport;
        assertEquals(ConnectionState.CLOSED, connection.state);

        Robolectric.buildActivity(Activity.class).setup();
        assertNotEquals(ConnectionState.CLOSED, connection.state);
    }
}
