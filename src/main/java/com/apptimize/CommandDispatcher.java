/*
 * Routes realtime editor commands to the handler, scheduler and data store, and sends status,
 * event, record, key and variable messages back over the same transport. handleCommand reads a
 * command name and compares it with fixed names in turn, calling the matching action. Three flags
 * (ready, disabled, shutdownRequested) decide together whether the transport may run: stop happens
 * at once, start only when all three allow it. Messages built with enqueue wait in a small buffer
 * until the active command arrives, then drain through sendMessage, while key and variable lists
 * go straight to the transport.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches commands received over the realtime connection and sends messages back over it.
 */
public class CommandDispatcher {
    /**
     * Incremented once for each instance built while Logger.isEnabled is true; many branches below
     * test it against zero to decide whether to return, break or carry on.
     */
    public static int debugCount;
    static int mode;
    /**
     * Message keys, command names and log texts, read by fixed index throughout the class, so
     * reordering the table changes which text every call uses.
     */
    private static final String[] strings;
    static final String logTag = CommandDispatcher.class.getSimpleName();
    final RealtimeConnection transport;
    private final Scheduler scheduler;
    private final DownloadManager dataStore;
    final String deviceId;
    final String appVersion;
    final String environment;
    /**
     * Set by addListener; may stay null, so each editor command checks it before use.
     */
    EditorHandler handler;
    ServiceLocator serviceLocator;
    /**
     * Built with capacity 10; what happens to extra messages beyond that is decided by RingBuffer.
     */
    private final RingBuffer<JSONObject> pendingQueue = new RingBuffer<JSONObject>(10); //holds messages until they can be sent
    private boolean active = false; //Whether queued messages can be sent right away
    /**
     * Starts true, so resumeTransport will not start the transport until setReady(false) is
     * called.
     */
    private boolean ready = true;
    private boolean disabled;
    /**
     * Set only by shutdown and never cleared here, so after shutdown resumeTransport never starts
     * the transport again.
     */
    private boolean shutdownRequested = false;

    static {
        // Obfuscated string table, decoded once at class load
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Decoding runs once at class load, so every later lookup reads a finished string; the
        // table length fixes the valid indices.
        strings = new String[encoded.length];
        for (int idx = 0; idx < encoded.length; idx++) {
            strings[idx] = decode(encoded[idx]);
        }
    }

    /**
     * XORs each character with one of five masks chosen by its position modulo 5, so the character
     * at index 7 uses the case 2 mask and index 10 uses case 0; interning lets equal results share
     * one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 5) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only stores its arguments, apart from registering a listener and the debug count; the
     * disabled argument sets the starting state that setDisabled later compares against.
     */
    public CommandDispatcher(String deviceId,
                      String appVersion,
                      String environment,
                      RealtimeConnection transport,
                      DownloadManager dataStore,
                      Scheduler scheduler,
                      ServiceLocator serviceLocator,
                      boolean disabled) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.environment = environment;
        this.transport = transport;
        this.dataStore = dataStore;
        this.scheduler = scheduler;
        this.serviceLocator = serviceLocator;
        this.disabled = disabled;

        // Hands the data store a listener wrapping this dispatcher, so store changes call back
        // into it from then on.
        dataStore.addListener(new DataStoreListener(this));

        
            if (Logger.isEnabled) {
                CommandDispatcher.debugCount++;
            }
        
    }

    /**
     * Passes true only when the transport is allowed to run by the same three flags
     * resumeTransport checks; in every other case the listener is still replaced, with false.
     */
    public synchronized void requestSync() {
        if (!shutdownRequested && !disabled && !ready) {
            transport.setListener(new ConnectionListener(this), true);
        } else {
            transport.setListener(new ConnectionListener(this), false);
        }
    }

    synchronized void setActive(boolean active) {
        this.active = active;
    }

    private synchronized boolean isActive() {
        return active;
    }

    /** The attributes decide which keys are in force: tell the editor the keys anew. */
    public void onAttributesChanged() {
        sendKeyList();
    }

    public void attach(DataChangeNotifier dataChangeNotifier) {
        dataChangeNotifier.addListener(new DataChangeListener(this));
    }

    public void addListener(EditorHandler handler) {
        this.handler = handler;
    }

    /**
     * Becoming ready stops the transport; becoming not ready asks resumeTransport, which still
     * refuses if shut down or disabled.
     */
    synchronized void setReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            stopTransport();
            if (CommandDispatcher.debugCount != 0) {
                resumeTransport();
            }
        } else {
            resumeTransport();
        }
    }

    /**
     * Returning early on an unchanged value keeps repeat calls from stopping or restarting the
     * transport again.
     */
    public synchronized void setDisabled(boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            stopTransport();
            if (CommandDispatcher.debugCount != 0) {
                resumeTransport();
            }
        } else {
            resumeTransport();
        }
    }

    public synchronized void shutdown() {
        shutdownRequested = true;
        stopTransport();
    }

    /**
     * Not synchronized itself; every caller shown already holds this object's lock.
     */
    private void stopTransport() {
        transport.stop();
    }

    /**
     * Checks all three flags before starting, for example setReady(false) after shutdown() leaves
     * the transport stopped.
     */
    private synchronized void resumeTransport() {
        if (shutdownRequested) {
            return;
        }
        if (disabled) {
            return;
        }
        if (ready) {
            return;
        }
        transport.start();
    }

    /**
     * The serviceLocator parameter, not the field, is used when parsing rules. A name matching
     * none of the fixed names falls through to the end, where the whole command is logged and the
     * transport reset.
     */
    public void handleCommand(JSONObject command, ServiceLocator serviceLocator) {
        String cmd = command.optString(strings[6]);
        if (cmd == null) {
            Logger.error(logTag, strings[33]);
            transport.reset();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        // This command clears stored experiments and then refreshes the editor if one is attached.
        if (cmd.equals(strings[5])) {
            resetData();
            if (handler == null) {
                return;
            }
            handler.refresh();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[13])) {
            logNotice(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[27])) {
            // rejectCommand always throws, so this exception leaves handleCommand and reaches its
            // caller.
            rejectCommand(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[10])) {
            resetData();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        // Returns at once whatever the debug count, unlike the other branches.
        if (cmd.equals(strings[19])) {
            //Nothing to do for this command
            return;
        }
        if (cmd.equals(strings[21])) {
            scheduler.runCheck();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        // The editor commands from here on need a handler; without one a remote warning is logged
        // in place of the call.
        if (cmd.equals(strings[34])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[35]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            handler.preview(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[29])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[12]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            handler.select(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[23])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[14]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            handler.update(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[17])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[15]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            handler.highlight(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[20])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[8]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            // Deprecation is followed by a refresh so the editor redraws after the change.
            handler.deprecate(command);
            handler.refresh();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[37])) {
            // Marking the dispatcher active before draining means any enqueue from now on sends
            // directly instead of buffering behind the drained messages.
            setActive(true);
            ErrorReporter.flushRecentEvents();
            drainQueue();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[7])) {
            if (handler == null) {
                Logger.warningRemote(logTag, strings[4]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            handler.capture(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[36])) {
            try {
                // Rules are parsed into a tree, stored as metadata, and its records sent back
                // evaluated against the store's current user and device values with a REMOTE
                // source and -1 as the last argument.
                JSONObject rules = command.getJSONObject(strings[31]);
                ElementNode feature = ElementNode.parse(rules, serviceLocator);
                dataStore.setMetadata(feature);
                sendRecords(feature.getRecords(), new EvaluationContext(dataStore.getUserCustomVars(), dataStore.getAppBuild(), dataStore.getDeviceType(), dataStore.getDeviceId(), dataStore.getAppReleaseVersion(), dataStore.getSdkVersion(), ContextSource.REMOTE, -1));
                return;
            } catch (ConfigException e) {
                Logger.warningRemoteThrowable(logTag, strings[16], e);
                return;
            } catch (JSONException e) {
                Logger.warningRemoteThrowable(logTag, strings[18], e);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
        }
        if (cmd.equals(strings[26])) {
            sendKeyList();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        if (cmd.equals(strings[22])) {
            // optInt gives 0 when the field is missing, so only an explicit code of 8 shuts down;
            // that shutdown is permanent because nothing clears shutdownRequested.
            int code = command.optInt(strings[30]);
            if (code == 8) {
                shutdown();
                String update = "";
                // The transport description is added to the log only when it differs from the
                // fixed value at index 11.
                if (!strings[11].equals(transport.getDescription())) {
                    update = strings[24] + transport.getDescription();
                }
                Logger.errorForcedRemote(logTag, strings[32] + update + strings[25]);
                if (CommandDispatcher.debugCount == 0) {
                    return;
                }
            }
            Logger.warningForcedRemote(logTag, strings[9] + command);
            // Any other error code is logged with the full command and the transport reset.
            transport.reset();
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        Logger.warningForcedRemote(logTag, strings[28] + command);
        transport.reset();
    }

    public boolean isTransportReady() {
        return transport.isConnected();
    }

    /**
     * Wraps the payload in an envelope with a fixed type value, and sends it straight to the
     * transport whether or not the dispatcher is active; JSON failures are logged, not thrown.
     */
    public void sendMessage(JSONObject command) {
        JSONObject message = new JSONObject();
        try {
            message.put(strings[66], strings[68]);
            message.put(strings[65], command);
            transport.send(message);
        } catch (JSONException e) {
            Logger.errorThrowable(logTag, strings[67], e);
        }
    }

    /**
     * Sends at once when active; otherwise buffers the message for drainQueue, which runs when the
     * active command arrives.
     */
    public void enqueue(JSONObject command) {
        if (isActive()) {
            sendMessage(command);
            if (CommandDispatcher.debugCount == 0) {
                return;
            }
        }
        pendingQueue.add(command);
    }

    /**
     * Takes everything buffered and sends each item through sendMessage in the order drain returns
     * them.
     */
    private void drainQueue() {
        for (JSONObject command : pendingQueue.drain()) {
            sendMessage(command);
            if (CommandDispatcher.debugCount != 0) {
                return;
            }
        }
    }

    /**
     * Reads a required notice text; if it is missing the JSON error is logged rather than
     * propagated.
     */
    public void logNotice(JSONObject command) {
        try {
            String notice = command.getString(strings[58]);
            Logger.infoForcedRemote(logTag, strings[56] + notice);
        } catch (JSONException e) {
            Logger.errorThrowable(logTag, strings[57], e);
        }
    }

    private void rejectCommand(JSONObject command) {
        throw new UnsupportedOperationException(strings[64]);
    }

    /**
     * Clears experiments in the data store only; callers decide whether the editor is refreshed
     * too.
     */
    private void resetData() {
        dataStore.clearExperiments();
    }

    /**
     * Sends immediately, not buffered, with the event name, the config's key and the properties
     * copied into a JSON object.
     */
    public void sendEvent(String name, Config config, Map<String, Object> properties) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[55], strings[51]);
            obj.put(strings[54], name);
            obj.put(strings[50], config.getKey());
            obj.put(strings[52], new JSONObject(properties));
            sendMessage(obj);
        } catch (JSONException e) {
            Logger.error(logTag, strings[53]);
        }

    }

    /**
     * Buffered through enqueue, so a status sent before the active command waits in the queue.
     */
    public void sendStatus(String status) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[48], strings[49]);
            obj.put(strings[46], status);
            enqueue(obj);
        } catch (JSONException e) {
            Logger.error(logTag, strings[47]);
        }
    }

    /**
     * Also buffered through enqueue; the debug log entry is written whether the message was sent
     * or queued.
     */
    public void sendSessionTime(long sessionLength) {
        try {
            JSONObject result = new JSONObject();
            result.put(strings[60], strings[59]);
            result.put(strings[62], sessionLength);
            enqueue(result);
            DebugLogger.logMessage(strings[63]);
        } catch (JSONException e) {
            Logger.error(logTag, strings[61]);
        }
    }

    /**
     * Each record with an ID becomes a RecordEntry sharing the one evaluation context, and the
     * array goes out through sendMessage without buffering.
     */
    public void sendRecords(List<ElementVariation> records, EvaluationContext evaluationContext) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[41], strings[39]);

            JSONArray list = new JSONArray();
            for (ElementVariation record : records) {
                Long recordId = record.getRecordId();
                // Records lacking an ID are left out of the array when the debug count is zero.
                if (recordId == null && CommandDispatcher.debugCount == 0) {
                    //Skip records without an ID
                    continue;
                }

                list.put(new RecordEntry(this, recordId, record, evaluationContext));
                if (CommandDispatcher.debugCount != 0) {
                    break;
                }
            }

            obj.put(strings[38], list);

            sendMessage(obj);

        } catch (JSONException e) {
            Logger.error(logTag, strings[40]);
        }
    }

    /**
     * Lists the keys of the values in force for the current scope, which is why
     * onAttributesChanged calls it again.
     */
    public void sendKeyList() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[1], strings[0]);

            JSONArray result = new JSONArray();
            for (String key : dataStore.getValues(Scope.current()).keySet()) {
                result.put(key);
                if (CommandDispatcher.debugCount != 0) {
                    break;
                }
            }

            obj.put(strings[2], result);

            // Sent directly on the transport without the sendMessage envelope or the queue.
            transport.send(obj);
        } catch (JSONException e) {
            Logger.error(logTag, strings[3]);
        }
    }

    /**
     * Each map value is a list of variables; every variable is sent with its type name and current
     * value taken from VariableUtils.
     */
    public void sendVariables() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[44], strings[43]);

            JSONArray resultVariables = new JSONArray();
            Iterator listIt = VariableFactory.getAllVariables().values().iterator();
            while (listIt.hasNext()) {
                for (ApptimizeVar var : (List<ApptimizeVar>) listIt.next()) {
                    String type = VariableUtils.getTypeName(var);
                    Object value = VariableUtils.getValue(var);

                    resultVariables.put(new VariableEntry(this, var, type, value));

                    if (CommandDispatcher.debugCount != 0) {
                        break;
                    }
                }
                if (CommandDispatcher.debugCount != 0) {
                    break;
                }
            }

            obj.put(strings[42], resultVariables);

            // Like sendKeyList, bypasses both the envelope and the queue.
            transport.send(obj);
        } catch (JSONException e) {
            Logger.error(logTag, strings[45]);
        }
    }
}
