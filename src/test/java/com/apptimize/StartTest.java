package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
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
        Apptimize.core = null;
        Apptimize.started = false;
        Apptimize.ready = false;
        Apptimize.instance = null;
    }

    @Test
    public void startStopsAtTheProcessCheckWithDefaultOptions() {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key", null, "user", new ApptimizeOptions());
        shadowOf(getMainLooper()).idle();

        assertNotNull(Apptimize.core);
        assertTrue(Apptimize.core.isDisabled());
        assertFalse(Apptimize.started);
        assertNull(Apptimize.instance);
        assertEquals(Log.INFO, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
    }

    @Test
    public void startRunsThroughInMultiprocessMode() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.name = Activity.class.getName();
        activity.packageName = app.getPackageName();
        activity.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        ApptimizeOptions options = new ApptimizeOptions();
        options.multiprocessModeEnabled = true;
        Apptimize.setup(app, "app-key", null, "user", options);
        shadowOf(getMainLooper()).idle();

        assertTrue(Apptimize.started);
        assertNotNull(Apptimize.instance);
        assertTrue(Apptimize.ready);
        assertNotNull(Apptimize.viewTracker);
    }
}
