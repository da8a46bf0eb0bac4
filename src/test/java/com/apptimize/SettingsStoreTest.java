/*
 * Exercises settings persistence against a primary storage component, created fresh per test on
 * the io pool. The store helper registers a long setting and a JSON object setting with a
 * SettingsStore whose save callback releases the saved semaphore, so tests wait on saves instead
 * of sleeping. Tests check four cases: values round-trip through a second store, unreadable stored
 * text leaves the defaults, metrics reload in a new MetricsStore, and nothing is written with
 * persistence off.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings job: a store saves its registry's settings to the storage on its save timer and loads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * Starts with no permits and gains one per completed save, so each tryAcquire waits for
     * exactly one save.
     */
    private final Semaphore saved = new Semaphore(0);
    /**
     * A new ServiceLocator per test, since nothingIsSavedWithPersistenceOff changes its options.
     */
    private final ServiceLocator core = new ServiceLocator();
    private ComponentHolder storage;

    @Before
    public void setUp() {
        storage = StorageComponent.create(RuntimeEnvironment.getApplication(), DbType.PRIMARY, ThreadPools.io);
    }

    private SettingsStore store(Setting<Long> count, Setting<JSONObject> data) {
        // The settings are stored under their own names, "count" and "data".
        SettingsStore store = new SettingsStore(saved::release, storage, core);
        store.registerEntry(SettingsStore.longCodec, count);
        store.registerEntry(SettingsStore.jsonObjectCodec, data);
        return store;
    }

    @Test
    public void savedSettingsLoadBackAndDefaultsAreRemoved() throws Exception {
        Setting<Long> count = new Setting<>("count", 0L);
        Setting<JSONObject> data = new Setting<>("data", null);
        SettingsStore store = store(count, data);
        count.setValue(5L);
        data.setValue(new JSONObject().put("a", 1));
        // A delay of 0 still runs the save off the test thread, hence the wait on saved.
        store.scheduleSave(0);
        assertTrue(saved.tryAcquire(5, TimeUnit.SECONDS));

        // Fresh settings holding only their defaults are loaded, so the asserted values can only
        // have come from storage.
        Setting<Long> loadedCount = new Setting<>("count", 0L);
        Setting<JSONObject> loadedData = new Setting<>("data", null);
        store(loadedCount, loadedData).load();
        assertEquals(Long.valueOf(5), loadedCount.getValue());
        assertEquals(1, loadedData.getValue().getInt("a"));

        // The null value is saved, and afterwards the "count" key is absent from storage.
        count.setValue(null);
        store.scheduleSave(0);
        assertTrue(saved.tryAcquire(5, TimeUnit.SECONDS));
        assertNull(storage.get().read("count"));
    }

    @Test
    public void metricsAreKeptOverANewStart() throws Exception {
        MetricsStore metrics = new MetricsStore(storage, core);
        metrics.addMetric("clicks", 2);
        // MetricsStore writes by itself, so this polls storage every 20 ms for up to 5 s until the
        // "metrics" entry appears.
        for (long end = System.currentTimeMillis() + 5000;
             storage.get().read("metrics") == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The metric added as 2 reads back as the Double 2.0.
        assertEquals(Double.valueOf(2), new MetricsStore(storage, core).snapshot().getMetrics().get("clicks"));
    }

    @Test
    public void unreadableValueKeepsTheDefault() throws Exception {
        // Stored text that is neither a number nor complete JSON.
        storage.get().write("count", "not a number");
        storage.get().write("data", "{");
        Setting<Long> count = new Setting<>("count", 3L);
        Setting<JSONObject> data = new Setting<>("data", null);
        store(count, data).load();
        // Loading keeps the default 3 for count and null for data instead of failing.
        assertEquals(Long.valueOf(3), count.getValue());
        assertNull(data.getValue());
    }

    @Test
    public void nothingIsSavedWithPersistenceOff() throws Exception {
        core.options.persistenceEnabled = false;
        Setting<Long> count = new Setting<>("count", 0L);
        count.setValue(5L);
        // save is called directly rather than scheduled, and with persistence off the callback
        // never runs, so no permit appears.
        store(count, new Setting<JSONObject>("data", null)).save();
        assertEquals(0, saved.availablePermits());
        assertNull(storage.get().read("count"));
    }
}
