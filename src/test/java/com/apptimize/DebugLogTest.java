/*
 * Exercises Logger, ErrorReporter and DebugLogger against Robolectric's ShadowLog and a
 * LocalEditor that collects the messages the SDK sends it. logged returns the first device-log
 * line containing a text. The tests cover how the minimum level and the debug switch filter
 * device-log lines, that the editor still gets lines below the level, how many recent events are
 * kept and replayed and what they carry, and when the debug file is tried. The teardown shuts down
 * the editor and resets the static switches and the level, since they outlive each test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK's debug log: the device log by level and switch, the events kept and sent to the editor, and the
 * debug file.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
    private LocalEditor editor;

    @After
    public void tearDown() throws Exception {
        // Only the tests that start an editor set this field.
        if (editor != null) {
            editor.shutdown();
        }
        DebugLogger.close();
        DebugFlags.enabled = false;
        DebugFlags.loggingEnabled = false;
        // Restoring the level keeps a level set in one test from filtering the next.
        Logger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    private static ShadowLog.LogItem logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(message)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theLevelFiltersTheDeviceLogButNotWhatTheEditorGets() throws Exception {
        editor = LocalEditor.startWithSdk();
        editor.connect();

        // the start takes the options' level, INFO by default
        Logger.debugForced("Tag", "below the level");
        Logger.infoForced("Tag", "at the level");

        // The INFO line reaches the device log while the DEBUG line is filtered out, yet the
        // editor receives both.
        assertNull(logged("below the level"));
        assertNotNull(logged("at the level"));
        assertNotNull(editor.awaitMessage(m -> m.contains("below the level")));
        assertNotNull(editor.awaitMessage(m -> m.contains("at the level")));
    }

    @Test
    public void unforcedLinesNeedTheDebugSwitchWhichAlsoLiftsTheLevel() {
        // With the debug switch off, an unforced line is not logged at all, while a forced one is,
        // under a tag other than the one passed.
        Logger.error("Tag", "unforced");
        Logger.errorForced("Tag", "forced");
        assertNull(logged("unforced"));
        assertNotEquals("Tag", logged("forced").tag);

        // With the switch on, a debug line appears even though the level is ERROR, and it keeps
        // the tag it was given.
        DebugFlags.enabled = true;
        Logger.setMinLevel(ApptimizeOptions.LogLevel.ERROR);
        Logger.debug("Tag", "in a debug build");
        assertEquals("Tag", logged("in a debug build").tag);
    }

    @Test
    public void keepsTheLastHundredEventsWithTheirCauseAndSendsThemWithout() throws Exception {
        editor = LocalEditor.startWithSdk();
        editor.connect();
        ErrorReporter.clearSink();
        // Events 0 to 100 make 101 lines. Adding the line with a cause gives 102, and keeping the
        // last 100 drops events 0 and 1, so the replay starts at event 2 and ends with the cause.
        for (int i = 0; i <= 100; i++) {
            Logger.errorForced("Tag", "event " + i + ".");
        }
        // This remote-only line does not appear among the replayed messages and does not count
        // toward the 100.
        Logger.errorForcedRemote("Tag", "about the connection itself");
        ErrorReporter.setSink(editor.dispatcher.transport);
        Logger.errorForcedThrowable("Tag", "with a cause", new IllegalStateException("boom"));
        // Sent live, the line with a cause carries no exception class name; only its replayed copy
        // does.
        assertFalse(editor.awaitMessage(m -> m.contains("with a cause")).contains("IllegalStateException"));

        ErrorReporter.flushRecentEvents();
        List<String> replayed = new ArrayList<>();
        // Drains messages until none arrives for two seconds, setting screenshot messages aside so
        // that only replayed events are counted.
        for (String message; (message = editor.received.poll(2, TimeUnit.SECONDS)) != null; ) {
            if (!message.contains("\"screenshot\"")) {
                replayed.add(message);
            }
        }
        assertEquals(100, replayed.size());
        assertTrue(replayed.get(0).contains("event 2."));
        assertTrue(replayed.get(99).contains("IllegalStateException"));
        assertFalse(replayed.toString().contains("about the connection itself"));
    }

    @Test
    public void theDebugFileIsOnlyTriedWithLoggingOnAndItsFailureIsLogged() throws Exception {
        // With the debug switch on but logging off, writing an entry leaves no DebugLogger line,
        // so the file was never tried.
        DebugFlags.enabled = true;
        DebugLogger.init(Apptimize.serviceLocator, RuntimeEnvironment.getApplication());
        DebugLogger.enable();
        DebugLogger.writeEntry("", new JSONObject().put("key", "value"));
        assertTrue(ShadowLog.getLogsForTag("DebugLogger").isEmpty());

        DebugFlags.loggingEnabled = true;
        DebugLogger.init(Apptimize.serviceLocator, RuntimeEnvironment.getApplication());
        DebugLogger.writeEntry("", new JSONObject().put("key", "value"));
        // the file's name is a hidden string: the files folder itself cannot be opened as the file
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("DebugLogger");
        // The last DebugLogger line carries an IOException, so the failed write is logged with its
        // cause instead of being thrown.
        assertTrue(lines.get(lines.size() - 1).throwable instanceof IOException);
    }
}
