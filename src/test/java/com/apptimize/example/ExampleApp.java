/*
 * Acts as a host app's activity. On creation it enables multiprocess mode, registers a listener
 * that records each event's name with its properties, and starts the SDK with the app key and user
 * id. When an instance exists, it then runs the code-block test by name and tracks a purchase with
 * a price. The test object records which method ran, and both records stay on the activity for the
 * runner to print.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.Config;
import com.apptimize.EventCategory;
import com.apptimize.EventSink;
import com.apptimize.PropertyFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A short host app, its one activity: it sets the SDK up when it is created, as an app would, then runs a
 * code-block test and tracks an event through the started SDK.
 */
public class ExampleApp extends Activity {
    static final String APP_KEY = "example-app-key";
    static final String USER_ID = "example-user";

    /** What the app's event listener heard. */
    final List<String> heard = new ArrayList<>();
    final CheckoutTest checkoutTest = new CheckoutTest();

    /** The app's code-block test: the baseline, or the variant's method of the same name. */
    public static class CheckoutTest implements ApptimizeTest {
        /**
         * Name of the method that ran; it stays null until the test runs.
         */
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        /**
         * This is not an override, because the variant's method is looked up by this name.
         */
        public void variation1() {
            ran = "variation1";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApptimizeOptions options = new ApptimizeOptions();
        // On this host the main-process check cannot pass (see the README).
        options.setMultiprocessModeEnabled(true);
        Apptimize.addEventListener(new EventSink() {
            @Override
            public void onEvent(String name, Config bucket, Map<String, Object> properties) {
                // For the event tracked below, this records "purchase {price=3}".
                heard.add(name + " " + properties);
            }

            @Override
            public void onTimeChanged(long until) {
            }

            @Override
            public void send(String key, String sourceId, Object[] payload) {
            }
        });
        // The pairing information is read by the SDK itself at its start, so the app hands none.
        Apptimize.setup(this, APP_KEY, null, USER_ID, options);
        PropertyFilter sdk = Apptimize.getInstance();
        // When setup left no instance, neither the test nor the event runs.
        if (sdk != null) {
            sdk.runTestByName("checkoutTest", checkoutTest);
            sdk.trackEventWithData("purchase", EventCategory.CUSTOM, Collections.<String, Object>singletonMap("price", 3));
        }
    }
}
