/*
 * Checks that events and metrics tracked through a started SDK are queued to be sent and passed to
 * registered event listeners. Each test starts a fresh SDK through SdkFixture and registers a
 * listener that records one string per event into told. Queued events are read back by name with
 * SdkFixture.queued. The listener list is static facade state, so it is cleared after every test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Event and metric tracking: each tracked event is queued to be sent and told to the app's event listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {
    /**
     * Each entry joins the event name, the bucket's key and the property values with spaces. For
     * example, one property of value 3 gives "purchase custom [3]".
     */
    private final List<String> told = new ArrayList<>();
    private PropertyFilter sdk;

    @After
    public void removeListener() {
        // eventListeners outlives each test instance, so without this an earlier test's listener
        // would still be registered in the next test.
        Apptimize.eventListeners.clear();
    }

    @Before
    public void start() {
        sdk = SdkFixture.start("app-key");
        // Only onEvent records anything; the other callbacks do nothing here.
        Apptimize.addEventListener(new EventSink() {
            @Override
            public void onEvent(String name, Config bucket, Map<String, Object> properties) {
                told.add(name + " " + bucket.getKey() + " " + properties.values());
            }

            @Override
            public void onTimeChanged(long until) {
            }

            @Override
            public void send(String key, String sourceId, Object[] payload) {
            }
        });
    }

    @Test
    public void anEventIsQueuedAndToldToTheListeners() {
        sdk.trackEventWithData("purchase", EventCategory.CUSTOM, Collections.<String, Object>singletonMap("price", 3));
        // The queued event's "data" entry holds the properties serialised as a JSON object.
        assertEquals("{\"price\":3}", SdkFixture.queued(sdk, "purchase").get("data").toString());
        assertTrue(told.contains("purchase custom [3]"));
    }

    @Test
    public void aNewStartWithTheSameUserKeepsTheUserOnEvents() {
        // SdkFixture.start always passes "user" as the user id, so this second start names the
        // same user as the first.
        PropertyFilter again = SdkFixture.start("app-key");
        again.trackEventWithData("after", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        assertEquals("user", SdkFixture.queued(again, "after").get("user"));
    }

    @Test
    public void aMetricGoesWithItsValue() {
        sdk.setDoubleProperty("revenue", 2.5);
        // Only the suffix is asserted: the value 2.5 ends the data object, and the key it is
        // stored under is not checked.
        assertTrue(SdkFixture.queued(sdk, "revenue").get("data").toString().endsWith(":2.5}"));
        assertTrue(told.contains("revenue custom [2.5]"));
    }

    @Test
    public void namelessEventsFailAndTheQueueOutlivesAShutdown() {
        try {
            // A null name must throw NullPointerException; fail() catches the case where the call
            // returns normally.
            sdk.trackEventWithData(null, EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
            fail();
        } catch (NullPointerException expected) {
        }
        sdk.trackEventWithData("early", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        sdk.shutdown();
        // After shutdown, an event and a metric both named "late" are neither queued nor passed to
        // listeners.
        sdk.trackEventWithData("late", EventCategory.CUSTOM, Collections.<String, Object>emptyMap());
        sdk.setDoubleProperty("late", 1);
        assertNull(SdkFixture.queued(sdk, "late"));
        assertFalse(told.toString().contains("late"));
        // A new start with the same key still finds "early" pending, so the queue survives the
        // shutdown.
        assertNotNull(SdkFixture.queued(SdkFixture.start("app-key"), "early"));
    }
}
