/*
 * Tests the storage components and ProcessSync preferences with debug logging on, so ProcessSync's
 * warnings reach ShadowLog. The first test writes through one primary component and reads through
 * another. It then checks that startComponents leaves the primary store without the key. The
 * second test writes and reads through ProcessSync, then edits the preferences file directly and
 * expects load to log a warning.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The storage job: values kept by key in the SDK's databases and in its shared preferences persist, and a
 * process that sees preferences another process changed behind the last edit reports the checksum mismatch.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void debugLog() {
        // The flag is static, so it is switched off again after each test.
        DebugFlags.enabled = true;
    }

    @After
    public void reset() {
        DebugFlags.enabled = false;
    }

    @Test
    public void storedValuesPersistUntilTheStoreStartsAfresh() {
        // The value is written through one holder and read through a second one for the same
        // database, so it lives in storage rather than in the holder.
        StorageComponent.create(app, DbType.PRIMARY, ThreadPools.io).get().write("key", "value");
        ComponentHolder reopened = StorageComponent.create(app, DbType.PRIMARY, ThreadPools.io);
        assertEquals("value", reopened.get().read("key"));
        // The secondary store is separate and does not see the primary's key.
        assertNull(StorageComponent.create(app, DbType.SECONDARY, ThreadPools.io).get().read("key"));

        // After startComponents runs with these two holders, the primary store no longer holds the
        // key.
        PropertyFilter.startComponents(reopened, StorageComponent.create(app, DbType.SECONDARY, ThreadPools.io));
        assertNull(reopened.get().read("key"));
    }

    @Test
    public void preferencesPersistAndAMismatchIsReported() {
        ProcessSync sync = ProcessSync.getInstance();
        sync.putString(app, "name", "one");
        sync.putBoolean(app, "flag", true);
        assertEquals("one", sync.getString(app, "name", null));
        assertTrue(sync.getBoolean(app, "flag", false));

        // Loading right after ProcessSync's own edits logs no warning.
        sync.load(app);
        assertFalse(mismatchLogged());

        // The preferences are changed outside ProcessSync, as another process would; commit writes
        // the change synchronously.
        app.getSharedPreferences(ProcessSync.PREFERENCES, Context.MODE_PRIVATE).edit().putString("name", "two").commit();
        sync.load(app);
        assertTrue(mismatchLogged());
    }

    private static boolean mismatchLogged() {
        // Any WARN entry under ProcessSync.tag counts; the message text is not checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ProcessSync.tag)) {
            if (item.type == Log.WARN) {
                return true;
            }
        }
        return false;
    }
}
