/*
 * Registers the example activity with Robolectric's package manager under the application's own
 * process name, then builds and resumes it. It idles the main looper so that posted SDK work
 * finishes, and prints the captured log, the method the code-block test ran and what the listener
 * heard. Nothing is asserted; the output is meant for reading.
 */
package com.apptimize.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app's activity under Robolectric and prints what the SDK logged while it started, the code-block test's
 * method that ran and what the app's event listener heard.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppRun {
    @Test
    public void run() {
        // The app's manifest declares its activity in the app's process; Android's package manager lists it so.
        Application application = RuntimeEnvironment.getApplication();
        ActivityInfo declared = new ActivityInfo();
        declared.name = ExampleApp.class.getName();
        declared.packageName = application.getPackageName();
        // Uses the application's own process name, so the activity is listed in the app's main
        // process.
        declared.processName = application.getApplicationInfo().processName;
        shadowOf(application.getPackageManager()).addOrUpdateActivity(declared);
        ExampleApp app = Robolectric.setupActivity(ExampleApp.class);
        // Drains the posted main-thread work before the logs and records are read.
        shadowOf(getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The throwable is appended only when the log item carries one.
            System.out.println(item.type + " " + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
        System.out.println("code-block test ran: " + app.checkoutTest.ran);
        System.out.println("event listener heard: " + app.heard);
    }
}
