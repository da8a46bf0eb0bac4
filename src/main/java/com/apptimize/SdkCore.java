/*
 * Decides at construction whether the SDK stays off for the current user, and keeps that answer
 * for the life of the instance. The constructor resolves the process name, loads a current and a
 * fallback snapshot and a per-user cache file keyed by it, and records the user into a stored id
 * set when any of three signals fires. Stored opt-in and disabled id sets then set optedIn,
 * disabled and recorded. mergeRemote later applies server config, log reroutes messages while
 * disabled, and flushPending reports snapshot and exclusion events. Id sets pass through
 * ProcessSync as JSON arrays, and all text constants come from a table decoded at class load.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks whether the SDK is disabled for the current user and process.
 */
public class SdkCore {
    /**
     * Decoded once when the class loads. Call sites refer to entries only by index, so reordering
     * entries changes which text each call site uses.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    private static final String logTag = SdkCore.class.getSimpleName();

    /**
     * Fixed in the constructor and read by isActive and flushPending.
     */
    private final boolean optedIn;
    /**
     * Stays null when the constructor takes its early return.
     */
    private final File cacheFile;
    private final boolean debugMode;
    private final Context appContext;
    /**
     * Stays empty if the process lookup fails or is skipped. That makes cacheFileName and both
     * snapshot key methods pick their forms without a process name.
     */
    private String processName = "";

    SnapshotRecord currentSnapshot = null;
    SnapshotRecord fallbackSnapshot = null;

    /**
     * Holds the reason the user was recorded. It is set only in the constructor and reported by
     * flushPending.
     */
    private String storedValue = null;
    private boolean disabled = false;
    /**
     * Set together with disabled from the stored disabled set or by mergeRemote, but never by
     * setDisabled. log uses it to pick the message prefix.
     */
    private boolean recorded = false;

    // Decodes an entry of the string table
    private static String decode(String value) {
        // XORs each char with a key picked by index mod 5. For example, index 7 gives 7 % 5 = 2
        // and key 56. The result is interned, so equal table entries share one instance.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * processName must be resolved before any snapshot key or cache file name is built, because
     * all three name methods read it.
     */
    public SdkCore(Context context, ServiceLocator serviceLocator, boolean enabled, boolean debugMode) {
        appContext = context.getApplicationContext();
        this.debugMode = debugMode;
        // With neither flag set, the instance is disabled at once and does no process lookup,
        // snapshot or file work.
        if(!debugMode && !enabled) {
            cacheFile = null;
            optedIn = false;
            storedValue = null;
            recorded = false;
            disabled = true;
            return;
        }
        // In debug mode without enabled, the lookup is skipped and processName stays empty.
        if(enabled) {
            int myPid = android.os.Process.myPid();
            try {
                // Any failure here, including a null process list, is swallowed and leaves
                // processName empty.
                ActivityManager manager = (ActivityManager) context.getSystemService(STRINGS[21]);
                List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == myPid) {
                        processName = info.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // pass
            }
        }
        // Uses takeSnapshot for the current key and readSnapshot for the fallback key. Either may
        // return null, and every later use checks for that.
        currentSnapshot = SnapshotStore.takeSnapshot(context, serviceLocator, currentSnapshotKey());
        if (currentSnapshot != null) {
            Logger.debugRemote(logTag, STRINGS[20] + currentSnapshot.getDate().getTime() + " " + currentSnapshot.getDate() + STRINGS[17] + currentSnapshot.getValue());
        }
        fallbackSnapshot = SnapshotStore.readSnapshot(context, serviceLocator, fallbackSnapshotKey());
        if (fallbackSnapshot != null) {
            Logger.debugRemote(logTag, STRINGS[19] + fallbackSnapshot.getDate().getTime() + " " + fallbackSnapshot.getDate());
        }

        // Relaxes StrictMode only around the cache read. The finally restores the caller's policy
        // even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            storedValue = readFile();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // A readable cache file yields storedValue. The user is recorded with it and the file is
        // deleted, so the same contents are acted on only once.
        if(storedValue != null) {
            recordCurrentUser();
            cacheFile.delete();
        }
        if(currentSnapshot != null && currentSnapshot.getValue() != null && currentSnapshot.getValue().length()>0) {
            String[] pieces = currentSnapshot.getValue().split("");
            // When this matches, storedValue is replaced even if the cache file already set it.
            if (pieces.length>0 && pieces[0].equals(STRINGS[23])) {
                // Record the user when the snapshot value starts with the stored marker
                storedValue = STRINGS[22];
                recordCurrentUser();
            }
        }

        // Record the user when the current snapshot is not at least a minute newer than the fallback
        if(storedValue == null && currentSnapshot != null && fallbackSnapshot != null && currentSnapshot.getDate().getTime() < (fallbackSnapshot.getDate().getTime()+60000)) {
            // Example: fallback at 1,000,000 ms and current at 1,030,000 gives 1,030,000 <
            // 1,060,000, so the user is recorded; at 1,060,000 or later the user is not. This is
            // reached only when neither earlier check set storedValue.
            storedValue = STRINGS[18];
            recordCurrentUser();
        }

        // Pull opt-in set
        Set<String> optin = loadIdSet(STRINGS[16]);
        // Membership uses the user id at construction time, so a later id change does not update
        // optedIn.
        optedIn = optin.contains(UserIdentity.getUserId());
        Logger.debugRemote(logTag, STRINGS[15] + optedIn + STRINGS[25] + optin);

        // If cached disabled flag, start disabled
        Set<String> disabledPrev = loadIdSet(STRINGS[24]);
        // Assigns the same membership result to both flags. It is false when the user is absent,
        // or when the set is missing or unparsable.
        disabled = recorded = disabledPrev.contains(UserIdentity.getUserId());
    }

    /**
     * Requires cacheFile to be set. Returns null when the file is missing or unreadable, and
     * otherwise the text up to the first match of the table delimiter. An empty file makes next
     * throw, which is caught, logged and also yields null.
     */
    public String readFile() {
        if(!cacheFile.exists()) return null;
        String contents = null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[10]);
            contents = scanner.useDelimiter(STRINGS[11]).next();
        } catch (Exception e) {
            Logger.debugRemote(logTag, STRINGS[12] + e);
        } finally {
            if(scanner != null) {
                scanner.close();
            }
        }
        return contents;
    }

    /**
     * Does a read-modify-write of an id set through ProcessSync: it loads the set, adds the
     * current user (a duplicate leaves it unchanged) and stores it back as a JSON array. The read
     * and write keys are separate table entries, and neither disabled nor recorded changes here.
     */
    private void recordCurrentUser() {
        String user = UserIdentity.getUserId();
        Logger.warningForced(logTag, STRINGS[5] + storedValue);

        Set<String> disabledUsers = loadIdSet(STRINGS[6]);
        disabledUsers.add(user);
        storePref(STRINGS[4], new JSONArray(disabledUsers).toString());
    }

    public void mergeRemote(JSONObject config) {
        // Parsed before the try so the finally can use it even if storing the other set throws.
        final Set<String> disabledUsersNow = parseIdSet(config, STRINGS[3]);

        try {
            final Set<String> disabledUsers = parseIdSet(config, STRINGS[1]);
            storePref(STRINGS[2], new JSONArray(disabledUsers).toString());
        } finally {
            // The flag swap happens under the lock shared with isDisabled and setDisabled.
            // onUserDisabled fires only on a false-to-true change, so repeated configs listing the
            // user notify once while the flag stays true.
            if (disabledUsersNow.contains(UserIdentity.getUserId())) {
                boolean wasDisabled = false;
                synchronized (this) {
                    wasDisabled = disabled;
                    disabled = recorded = true;
                }
                if (!wasDisabled) {
                    Apptimize.onUserDisabled();
                }
            }
        }
    }

    private String cacheFileName() {
        // Keyed per user, and per process when the name is known, so different users and processes
        // do not share a cache file.
        return processName.equals("") ? STRINGS[37] + UserIdentity.getUserId() : STRINGS[36] + processName + "" + UserIdentity.getUserId();
    }

    private String currentSnapshotKey() {
        return processName.equals("") ? STRINGS[30] : STRINGS[29] + processName;
    }

    private String fallbackSnapshotKey() {
        return processName.equals("") ? STRINGS[9] : STRINGS[8] + processName;
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    /**
     * Builds the path from the current snapshot key, which depends on the processName resolved by
     * the constructor.
     */
    public String getCachePath(Context context) {
        return SnapshotStore.snapshotFile(context, currentSnapshotKey()).getAbsolutePath();
    }

    /**
     * Changes only disabled and leaves recorded as is.
     */
    public synchronized void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns false while enabled, so the caller handles the message itself. While disabled, it
     * sends the message through the forced remote logger with a prefix that tells recorded, debug
     * or other. It returns true for every level, including unlisted ones.
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String text) {
        if (!isDisabled()) return false;
        String prefix;
        if(recorded) {
            prefix = STRINGS[32] + UserIdentity.getUserId() + STRINGS[35];
        } else if(debugMode) {
            prefix = STRINGS[34];
        } else {
            prefix = STRINGS[33];
        }
        String suffix = text;

        switch(logLevel) {
            case VERBOSE:
                Logger.verboseForcedRemote(tag, prefix + suffix);
                return true;
            case DEBUG:
                Logger.debugForcedRemote(tag, prefix + suffix);
                return true;
            case INFO:
                Logger.infoForcedRemote(tag, prefix + suffix);
                return true;
            case WARNING:
                Logger.warningForcedRemote(tag, prefix + suffix);
                return true;
            case ERROR:
                Logger.errorForcedRemote(tag, prefix + suffix);
                return true;
            default:
                return true;
        }
    }

    /**
     * Returns true only when open, encode, write, flush and close all succeed. A failed close
     * returns false from the finally, replacing the true from the try. An unsupported charset name
     * is an IOException and also gives false.
     */
    public synchronized boolean writeFile(String value) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(cacheFile);
                byte[] data = value.getBytes(STRINGS[31]);
                stream.write(data, 0, data.length);
                stream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // The result of delete is ignored, so a missing file is not an error.
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean isActive() {
        // True only for a user who is neither opted in nor disabled.
        return !optedIn && !disabled;
    }

    /**
     * Returns a new mutable set on each call. An absent key gives an empty set; malformed JSON is
     * logged, and the ids read before the error are returned.
     */
    private synchronized Set<String> loadIdSet(String key) {
        Set<String> ids = new HashSet<String>();
        String serialized = ProcessSync.getInstance().getString(appContext, key, null);
        if(serialized != null) {
            try {
                JSONArray arr = new JSONArray(serialized);
                for(int i=0; i < arr.length(); i++) {
                    ids.add(arr.getString(i));
                }
            } catch (JSONException e) {
                Logger.errorThrowable(logTag, STRINGS[7], e);
            }
        }
        return ids;
    }

    private synchronized void storePref(final String key, final String value) {
        ProcessSync.getInstance().putString(appContext, key, value);
    }

    /**
     * Entries that fail to read are logged and skipped, and the rest are kept. A missing or
     * non-array key gives an empty set.
     */
    private static Set<String> parseIdSet(JSONObject config, String key) {
        Set<String> set = new HashSet<String>();
        JSONArray arr = config.optJSONArray(key);
        if(arr != null) {
            for(int i=0; i<arr.length(); i++) {
                try {
                    set.add(arr.getString(i));
                } catch (JSONException e) {
                    Logger.errorThrowable(logTag, STRINGS[0], e);
                }
            }
        }
        return set;
    }

    /**
     * The snapshot event is sent at most once, because currentSnapshot is cleared afterwards.
     * storedValue is not cleared, so each call with it set sends USER_EXCLUDED with it as an
     * attribute. An opted-in user without a stored value gets USER_EXCLUDED with no attributes.
     */
    public void flushPending(ServiceLocator serviceLocator) {
        if (currentSnapshot != null) {
            Map<String, String> inject = new HashMap<String, String>();
            if(currentSnapshot.getValue() != null && currentSnapshot.getValue().length()>0) {
                inject.put(STRINGS[14], currentSnapshot.getValue());
            }
            serviceLocator.getTracker().trackWithAttributes(EventType.SNAPSHOT_FOUND, inject);
            currentSnapshot = null;
        }
        if(storedValue != null && storedValue.length() != 0) {
            Map<String, String> inject = new HashMap<String, String>();
            inject.put(STRINGS[13], storedValue);
            serviceLocator.getTracker().trackWithAttributes(EventType.USER_EXCLUDED, inject);
        } else if (optedIn) {
            serviceLocator.getTracker().track(EventType.USER_EXCLUDED);
        }
    }

    public static void cleanupOldFiles(final Context context, final ServiceLocator serviceLocator) {
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // skipped.
        File[] preferenceFiles = SnapshotStore.snapshotDirectory(context).listFiles();
        if (preferenceFiles != null && preferenceFiles.length > 0) {
            for (File file : preferenceFiles) {
                if (file.getName().startsWith(STRINGS[27]) ||
                        file.getName().startsWith(STRINGS[28]) ||
                        file.getName().startsWith(STRINGS[26])) {
                    // The file name itself serves as the snapshot key for each file matching one
                    // of the three prefixes.
                    SnapshotStore.takeSnapshot(context, serviceLocator, file.getName());
                }
            }
        }
    }
}
