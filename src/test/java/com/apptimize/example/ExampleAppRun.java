package com.apptimize.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app under Robolectric and prints what the SDK logged while it started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleAppRun {
    @Test
    public void run() {
        shadowOf(getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + " " + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
    }
}
