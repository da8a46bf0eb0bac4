/*
 * Wraps android.util.Log and sends every public call through logMessage or
 * logMessageWithThrowable, which differ only in whether a Throwable goes along. Each public method
 * fixes a level and two flags: the Forced variants set force, and the Remote variants set
 * skipRemote. When DebugFlags.enabled is false, only forced calls go on, and their tag is replaced
 * by an entry from prefixes. Unless skipRemote is set, the event goes to ErrorReporter.logEvent.
 * It is then written to Log if debug flags are on or the level reaches minLevel.
 */
package com.apptimize;

import android.util.Log;

public class Logger {

    /**
     * Indices 0, 2, 3, 4 and 5 prefix plain messages by level, and 6 to 9 and 11 prefix messages
     * that carry a throwable. Indices 1 and 10 replace the caller's tag on forced calls when debug
     * flags are off.
     */
    private static final String[] prefixes;

    static {
        prefixes = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Reverses the per-character XOR applied to the embedded strings.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles every five characters by i % 5; for example, i = 6 gives 6 % 5 = 1 and
        // key 73.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static int counter = 0;
    public static boolean enabled = false;
    public static boolean counting;
    public static boolean flag;
    public static boolean isEnabled;
    public static boolean toggled;

    /**
     * Levels are compared by ordinal, so the declaration order of LogLevel decides which levels
     * pass this threshold.
     */
    private static ApptimizeOptions.LogLevel minLevel = ApptimizeOptions.LogLevel.VERBOSE;

    /**
     * Changes only what reaches android.util.Log; the ErrorReporter call happens before the level
     * check, so this setting does not filter it.
     */
    public static void setMinLevel(ApptimizeOptions.LogLevel level) {
        Logger.minLevel = level;
    }

    /**
     * Builds a chain of plain Throwables with the same messages that recurses through the causes
     * and keeps only the top stack frame of each. The original exception types are not carried
     * over. A chain of three causes yields three Throwables with at most one frame each.
     */
    private static Throwable trimThrowable(Throwable e) {
        if (e == null) {
            return null;
        } else {
            Throwable trimmed = new Throwable(e.getMessage(), trimThrowable(e.getCause()));
            // An empty trace needs its own branch because indexing element 0 would throw.
            if (e.getStackTrace().length == 0) {
                trimmed.setStackTrace(new StackTraceElement[0]);
            } else {
                trimmed.setStackTrace(new StackTraceElement[] {e.getStackTrace()[0]});
            }
            return trimmed;
        }
    }

    /**
     * The plain wrappers pass force=false and skipRemote=false, so they log nothing at all unless
     * DebugFlags.enabled is true.
     */
    public static void debug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debugThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message, e);
    }

    public static void error(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void errorThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message, e);
    }

    public static void info(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void infoThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, message, e);
    }

    public static void verbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void warningThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message, e);
    }

    /**
     * The Forced variants still log when debug flags are off, but under the substituted tag rather
     * than the caller's.
     */
    public static void debugForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void errorForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void errorForcedThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message, e);
    }

    public static void infoForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void infoForcedThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, message, e);
    }

    public static void verboseForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningForcedThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message, e);
    }

    /**
     * The Remote variants pass skipRemote=true, so ErrorReporter.logEvent is never called and
     * output goes only to Log.
     */
    public static void debugRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message, e);
    }

    public static void errorRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message, e);
    }

    public static void infoRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void infoRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, message, e);
    }

    public static void warningRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message, e);
    }

    public static void debugForcedRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorForcedRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorForcedRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message, e);
    }

    public static void infoForcedRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseForcedRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningForcedRemote(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningForcedRemoteThrowable(String tag, String message, Throwable e) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message, e);
    }

    private static void logMessage(ApptimizeOptions.LogLevel level, boolean force, boolean skipRemote, String tag, String message) {
        if (!DebugFlags.enabled) {
            if (force) {
                // With debug off, the caller's tag is discarded for forced calls.
                tag = prefixes[1];
            } else {
                return;
            }
        }
        // This runs before the minLevel check, so a message below the threshold is still passed to
        // ErrorReporter when skipRemote is false.
        if (!skipRemote) {
            ErrorReporter.logEvent(level.getTag(), tag, message, null);
        }
        // Debug flags bypass minLevel. If minLevel has a higher ordinal than INFO, an INFO call
        // with debug off may reach ErrorReporter but never Log.
        if (DebugFlags.enabled || minLevel.ordinal() <= level.ordinal()) {
            // The switch has no default, so any level outside these five cases writes nothing
            // locally.
            switch (level) {
                case VERBOSE:
                    Log.v(tag, prefixes[5] + message);
                    break;
                case DEBUG:
                    Log.d(tag, prefixes[0] + message);
                    break;
                case INFO:
                    Log.i(tag, prefixes[2] + message);
                    break;
                case WARNING:
                    Log.w(tag, prefixes[3] + message);
                    break;
                case ERROR:
                    Log.e(tag, prefixes[4] + message);
                    break;
            }
        }
    }

    private static void logMessageWithThrowable(ApptimizeOptions.LogLevel level, boolean force, boolean skipRemote, String tag, String message, Throwable e) {
        if (!DebugFlags.enabled) {
            if (force) {
                tag = prefixes[10];
            } else {
                return;
            }
        }
        // With debug off, any call that reaches this point must be forced, so only forced calls
        // are trimmed. Both ErrorReporter and Log then receive the trimmed copy instead of the
        // original.
        if (FeatureFlags.hooksInStackTraces() && !DebugFlags.enabled) {
            e = trimThrowable(e);
        }
        if (!skipRemote) {
            ErrorReporter.logEvent(level.getTag(), tag, message, e);
        }
        // Same threshold rule as in logMessage, with the throwable handed to Log so its trace is
        // printed.
        if (DebugFlags.enabled || minLevel.ordinal() <= level.ordinal()) {
            switch (level) {
                case VERBOSE:
                    Log.v(tag, prefixes[8] + message, e);
                    break;
                case DEBUG:
                    Log.d(tag, prefixes[7] + message, e);
                    break;
                case INFO:
                    Log.i(tag, prefixes[11] + message, e);
                    break;
                case WARNING:
                    Log.w(tag, prefixes[6] + message, e);
                    break;
                case ERROR:
                    Log.e(tag, prefixes[9] + message, e);
                    break;
            }
        }
    }

}
