/*
 * Appends debug entries as pretty-printed JSON to a file in the app's files directory, writing one
 * prefixed line per JSON line. Entries are written only if DebugFlags.loggingEnabled was true when
 * init stored the context, enable has been called, and close has not cleared enabled since. The
 * log helpers build a JSONObject and pass it to writeEntry, which opens the writer lazily and
 * records the current session id.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {
    /**
     * Set only by init. writeEntry reads the session id from it when it opens the file.
     */
    private static SdkEnvironment settings = null;
    private static Context context = null;

    private static boolean enabled = false;

    /**
     * Opened lazily in append mode and set back to null by close, so a later enable reopens the
     * same file and continues it.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Counts every line written since class load and is never reset, not even by close.
     */
    private static int lineIndex = 0;
    private static int sessionId = 0;

    private static final String logTag = DebugLogger.class.getSimpleName();
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // Decodes an XOR-encoded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Uses its own key set, chosen by position modulo 5. Applying it twice gives back the
            // input.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void init(SdkEnvironment environment, Context appContext) {
        if (DebugFlags.loggingEnabled) {
            settings = environment;
            context = appContext;
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static synchronized void close() {
        // Logs the closing message first, because logMessage writes nothing once enabled is false.
        // Errors on close are ignored, and finally always sets writer to null.
        logMessage(strings[3]);
        enabled = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException exception) {
                //Ignore
            } finally {
                writer = null;
            }
        }
    }

    public static void logKeyValue(String key, Object value) {
        if (!DebugFlags.loggingEnabled) {
            return;
        }
        if (enabled) {
            // A null value is logged as entry 17, and values containing either filtered substring
            // are dropped entirely.
            String valueString = value == null ? strings[17] : value.toString();
            if (!(valueString.contains(strings[19]) || valueString.contains(strings[18]))) {

                try {
                    writeEntry("", new JSONObject().put(key, valueString));
                } catch (JSONException exception) {
                    // If put fails, an empty object is written so that the entry still appears.
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logKeyValueWithStack(String key, Object value) {
        if (!DebugFlags.loggingEnabled) {
            return;
        }
        if (enabled) {
            String valueString = value == null ? strings[20] : value.toString();
            if (!valueString.contains(strings[22])) {

                try {
                    writeEntry("", new JSONObject()
                            .put(key, valueString)
                            .put(strings[21], Arrays.toString(Thread.currentThread().getStackTrace())));
                } catch (JSONException exception) {
                    writeEntry("", new JSONObject());
                }
            }
        }
    }

    public static void logMessage(String message) {
        if (!DebugFlags.loggingEnabled) {
            return;
        }
        if (enabled) {

            try {
                writeEntry("", new JSONObject()
                        .put(strings[15], message)
                        .put(strings[16], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException exception) {
                writeEntry("", new JSONObject());
            }
        }
    }

    public static void logEventList(String label, List<? extends LoggedEvent> events) {
        // When LogFlags.stopFlag is set, only the first event is serialized.
        boolean condition = LogFlags.stopFlag;
        if (!DebugFlags.loggingEnabled) {
            return;
        }
        if (enabled) {

            try {
                JSONArray list = new JSONArray();
                for (LoggedEvent event : events) {
                    list.put(event.toJson());
                    if (condition) {
                        break;
                    }
                }
                writeEntry("", new JSONObject()
                        .put(strings[2], label)
                        .put(strings[0], Arrays.toString(Thread.currentThread().getStackTrace()))
                        .put(strings[1], list));
            } catch (JSONException exception) {
                writeEntry("", new JSONObject());
            }
        }
    }

    public static synchronized void writeEntry(String prefix, JSONObject json) {
        if (!DebugFlags.loggingEnabled || !enabled || context == null) {
            return;
        }

        // The file is opened under the class lock, so only one thread creates the writer. If
        // opening fails, writer stays null, this entry is dropped and the next call tries again.
        if (writer == null) {
            try {
                Logger.infoRemote(logTag, strings[13] + context.getFilesDir().getAbsolutePath());
                File logFile = new File(context.getFilesDir().getAbsolutePath(), strings[5]);
                writer = new OutputStreamWriter(new FileOutputStream(logFile, true), strings[12]);
                System.out.println(strings[4] + writer + strings[6] + logFile);
                sessionId = settings.sessions().currentId();
                // Re-enters writeEntry on the same thread. The lock is reentrant and writer is
                // already set, so the session marker is written before the current entry.
                logMessage(strings[14] + sessionId);
            } catch (Exception exception) {
                Logger.infoRemoteThrowable(logTag, strings[11], exception);
            }
        }

        if (writer != null) {
            try {
                String[] lines = json.toString(4).split(strings[10]);
                for (int i = 0; i < lines.length; i++) {
                    // Each line is the prefix, the session id, the running line index and a
                    // separator. For example, with an empty prefix, session 3 and index 12 the
                    // line starts with 312.
                    String line = prefix + sessionId + "" + lineIndex + strings[8] + lines[i];
                    lineIndex++;
                    if (writer != null) {
                        try {
                            writer.write(line + "\n");
                        } catch (Exception exception) {
                            //Ignore
                        }
                    }
                }
                try {
                    // Flushed after every entry so the lines reach the file even if close is never
                    // called.
                    writer.flush();
                } catch (Exception e) {
                    //Ignore
                }
            } catch (JSONException exception) {
                Logger.infoRemoteThrowable(logTag, strings[7] + prefix + strings[9] + json, exception);
            }
        }
    }
}
