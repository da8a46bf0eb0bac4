/*
 * Runs the SDK's realtime link against a LocalEditor that is started before each test and shut
 * down after it. Tests drive the link from both ends. The editor sends commands or closes the
 * socket, the SDK's transport is failed or reset directly, and activities move between foreground
 * and background through Robolectric. Results are read from the editor's opened, closed and
 * received queues and from the transport's readiness and state.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The realtime connection to the visual editor, against an editor on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeConnectionTest {
    private LocalEditor editor;

    @Before
    public void setUp() throws Exception {
        editor = LocalEditor.startWithSdk();
    }

    @After
    public void tearDown() throws Exception {
        editor.shutdown();
    }

    /** The SDK answers an editor command with the keys in force: a message that holds an array. */
    private static boolean isKeyList(String message) {
        // Any top-level value that is a JSONArray counts; text that does not parse as a JSON
        // object gives false.
        try {
            JSONObject json = new JSONObject(message);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                if (json.get(keys.next()) instanceof JSONArray) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // not a JSON object
        }
        return false;
    }

    @Test
    public void connectsExchangesMessagesAndReconnectsAfterAClose() throws Exception {
        WebSocket first = editor.connect();
        assertNotNull(first);

        first.send("{}");
        // An empty JSON object sent as a command is enough to get a key list back.
        assertNotNull(editor.awaitMessage(RealtimeConnectionTest::isKeyList));

        // The editor closes the socket; the SDK then connects again by itself, which shows up as a
        // new open.
        first.close();
        assertNotNull(editor.awaitConnected());
        // A forced error log line must arrive over the new connection, so messages still flow
        // after the reconnect.
        Logger.errorForced("Tag", "after the reconnect");
        assertNotNull(editor.awaitMessage(m -> m.contains("after the reconnect")));
    }

    @Test
    public void staysDownInTheBackgroundAndOpensAgainInTheForeground() throws Exception {
        // setup takes the activity through to resumed, which opens the connection.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(editor.awaitConnected());

        activity.pause().stop();
        // the app counts as in the background once no activity has resumed for a while
        for (int i = 0; i < 50 && editor.closed.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(editor.closed.poll());
        // No new connection may arrive within 4 s while the app is in the background.
        assertNull(editor.opened.poll(4, TimeUnit.SECONDS));
        assertFalse(editor.dispatcher.isTransportReady());
        // nor does the heartbeat go on beating for it
        Field beat = ServiceLocator.Heartbeat.class.getDeclaredField("beat");
        beat.setAccessible(true);
        assertNull(beat.get(Apptimize.serviceLocator.heartbeat()));

        activity.start().resume();
        assertNotNull(editor.awaitConnected());
    }

    @Test
    public void aFailureOnTheLinkStopsItAndItReconnects() throws Exception {
        editor.connect();
        // An IOException is fed to the transport as if the link had failed.
        editor.dispatcher.transport.onFailure(new java.io.IOException("lost"));
        assertNotNull(editor.closed.poll(5, TimeUnit.SECONDS));
        assertNotNull(editor.awaitConnected());
    }

    @Test
    public void aScreenshotOfTheResumedActivityGoesToTheEditor() throws Exception {
        editor.connect();
        String message = editor.awaitMessage(m -> m.contains("\"screenshot\""));
        assertNotNull(message);
        JSONObject wrapper = new JSONObject(message);
        // The screenshot object sits under the message's first key, whose name is not asserted.
        JSONObject shot = wrapper.getJSONObject(wrapper.keys().next());
        // The image arrives as text in the "screenshot" field, and only its opening characters are
        // checked.
        assertTrue(shot.getString("screenshot").startsWith("iVBOR"));
        assertEquals(Activity.class.getName(), shot.getString("screen"));
        // the activity's view tree with its properties' values, as far as the hidden keys tell them apart
        assertEquals(1, shot.getJSONArray("views").length());
        assertTrue(shot.getJSONArray("views").getJSONObject(0).length() > 0);
    }

    @Test
    public void readsPackedCommandsAndPassesOverUnreadableOnes() throws Exception {
        WebSocket socket = editor.connect();
        // Invalid text and the bytes 1, 2, 3 that PayloadCodec cannot unpack must get no key list
        // within 500 ms and must leave the link ready.
        socket.send("not json");
        socket.send(new byte[] {1, 2, 3});
        assertNull(editor.awaitMessage(RealtimeConnectionTest::isKeyList, 500));
        assertTrue(editor.dispatcher.isTransportReady());

        // The same empty command, packed with PayloadCodec and sent as binary, is read and
        // answered.
        socket.send(PayloadCodec.encode("{}"));
        assertNotNull(editor.awaitMessage(RealtimeConnectionTest::isKeyList));
    }

    @Test
    public void staysClosedAfterResetUntilTheHeartbeatStartsItAgain() throws Exception {
        editor.connect();
        // After a reset the state is CLOSED, and no reconnect comes within 4 s.
        editor.dispatcher.transport.reset();
        assertNotNull(editor.closed.poll(5, TimeUnit.SECONDS));
        assertEquals(ConnectionState.CLOSED, editor.dispatcher.transport.state);
        assertNull(editor.opened.poll(4, TimeUnit.SECONDS));

        // Calling start on the transport brings the link back.
        editor.dispatcher.transport.start();
        assertNotNull(editor.awaitConnected());
    }
}
