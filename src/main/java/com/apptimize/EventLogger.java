/*
 * Sends application events to an EventSink, tagging each with a fixed key decoded when the class
 * loads and with the id taken from the EventSource given to the constructor. Both collaborators
 * are set once and used on every logEvent call.
 */
package com.apptimize;

public class EventLogger {
    private static final String eventKey = decode("");
    static final String logTag = EventLogger.class.getSimpleName();
    private EventSink sink;
    private EventSource source;

    // Decodes an entry of the string table
    private static String decode(String value) {
        // Each char is XORed with a key picked by its index mod 5, so index 6 gives 6 % 5 = 1 and
        // key 104; the result is interned.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    EventLogger(EventSource source, EventSink sink) {
        this.source = source;
        this.sink = sink;
    }

    public void logEvent(String event, Object... properties) {
        // The payload is a two-element array holding the event name and the property array itself,
        // kept nested rather than spread out; the source id is read anew on each call.
        sink.send(eventKey, source.getId(), new Object[]{event, properties});
    }
}
