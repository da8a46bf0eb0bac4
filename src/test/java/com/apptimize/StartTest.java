/*
 * Checks the facade's start from setup as a host app calls it, clearing the static facade state
 * before each test. With default options the SDK ends up disabled at the process check: it logs at
 * INFO as its last entry and creates no instance. SdkFixture.start, in multiprocess mode, runs
 * through to a ready instance with user "user".
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start through the facade, as a host app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void resetFacade() {
        SdkFixture.reset();
    }

    @Test
    public void startStopsAtTheProcessCheckWithDefaultOptions() {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key", null, "user", new ApptimizeOptions());
        // Runs the work setup posted to the main looper before the fields are checked.
        shadowOf(getMainLooper()).idle();

        assertNotNull(Apptimize.core);
        assertTrue(Apptimize.core.isDisabled());
        assertFalse(Apptimize.started);
        assertNull(Apptimize.instance);
        // Only the level of the last log entry is checked, not its text.
        assertEquals(Log.INFO, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
    }

    @Test
    public void startRunsThroughInMultiprocessMode() {
        SdkFixture.start("app-key");

        assertTrue(Apptimize.started);
        assertNotNull(Apptimize.instance);
        assertTrue(Apptimize.ready);
        assertNotNull(Apptimize.viewTracker);
        // "user" is the user id that SdkFixture.start passes to setup.
        assertEquals("user", Apptimize.instance.getUserId());
    }
}
