/*
 * Builds JSON error events, records each in a ring buffer and, when a sink is set, sends a copy
 * through it. One static lock guards the sink and is held by logEvent across both the record and
 * the send, so buffered order matches send order across threads. The buffered copy carries the
 * throwable's class and message; the copy sent at log time omits it. flushRecentEvents later sends
 * the buffered copies, error text included.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports error events to the current sink and keeps the most recent
 * events in a ring buffer; call {@link #flushRecentEvents()} once a sink
 * is available to replay them.
 */
public final class ErrorReporter {

    public static final String tag = ErrorReporter.class.getSimpleName();

    private static final Object lock = new Object();
    private static RealtimeConnection sink = null;
    /**
     * Capacity is 100 payloads.
     */
    private static final RingBuffer<JSONObject> recentEvents = new RingBuffer<>(100);
    private static final String[] strings;

    // keys and messages are stored masked and unmasked once at class load
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // Each character is XORed with a mask chosen by its position modulo 5.
                switch (j % 5) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            strings[i] = new String(chars).intern();
        }
    }

    public static void setSink(RealtimeConnection sink) {
        synchronized (lock) {
            ErrorReporter.sink = sink;
        }
    }

    public static void clearSink() {
        synchronized (lock) {
            ErrorReporter.sink = null;
        }
    }

    /**
     * The data object gets a constant entry, the current time in milliseconds, category, type, and
     * the message and error only when non-null; it is wrapped in an outer object with a fixed
     * entry. Error text is the canonical class name, a separator and the message, and Java string
     * concatenation writes "null" for either part that is null.
     */
    private static JSONObject buildEventJson(String category, String type, String message, Throwable error) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put(strings[5], strings[11]);
        data.put(strings[3], System.currentTimeMillis());
        data.put(strings[6], category);
        data.put(strings[1], type);
        if (message != null) { data.put(strings[8], message); }
        if (error != null) {
            data.put(strings[10], error.getClass().getCanonicalName() + strings[2] + error.getMessage());
        }

        final JSONObject payload = new JSONObject();
        payload.put(strings[4], strings[9]);
        payload.put(strings[7], data);
        return payload;
    }

    /**
     * Builds the event JSON and adds it to the ring buffer.
     */
    private static JSONObject buildAndRecord(String category, String type, String message, Throwable error) {
        try {
            final JSONObject payload = buildEventJson(category, type, message, error);
            recentEvents.add(payload);
            return payload;
        } catch (JSONException e) {
            // On failure the event is logged, not buffered, and null is returned.
            Logger.warningForcedRemoteThrowable(tag, strings[12], e);
            return null;
        }
    }

    /**
     * Builds the event without the throwable and sends it via the current sink.
     * Returns true if the payload was handed to the sink.
     */
    private static boolean sendToSink(String category, String type, String message, Throwable error) {
        final RealtimeConnection current;
        // Copied under the lock so a concurrent clearSink cannot null it during the send.
        synchronized (lock) {
            current = sink;
        }
        if (current == null) { return false; }
        try {
            // Built again with a null error and a fresh timestamp, so it can differ from the
            // buffered copy by its time as well as its error text.
            current.send(buildEventJson(category, type, message, null));
            return true;
        } catch (JSONException e) {
            Logger.warningForcedRemoteThrowable(tag, strings[0], e);
            return false;
        }
    }

    public static boolean logEvent(String category, String type, String message, Throwable error) {
        // The event is buffered even with no sink set; the result is then false.
        synchronized (lock) {
            buildAndRecord(category, type, message, error);
            return sendToSink(category, type, message, error);
        }
    }

    public static void flushRecentEvents() {
        synchronized (lock) {
            // Without a sink nothing is sent and the buffer is left as it is.
            if (sink == null) return;
            // Sends the buffered payloads, built with the error text, in the order the snapshot
            // returns them.
            for (final JSONObject payload : recentEvents.snapshot()) {
                sink.send(payload);
            }
        }
    }

}
