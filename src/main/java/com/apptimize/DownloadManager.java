/*
 * Coordinates one SDK instance's experiment state: it re-evaluates experiments through
 * ExperimentManager whenever attributes, tags or the set of explicitly enrolled ids change,
 * records experiment runs and participation, logs events and metrics to EventQueue and
 * MetricsTracker, and asks Syncer to schedule or send data. The constructor wires the
 * collaborators, restores stored enrolled ids and ends with an initial evaluation, whose
 * completion task carries the attribute-change flag and metrics snapshot on to later handling.
 * Almost every method runs under this object's monitor, while listener callbacks are pushed to
 * TaskQueue or background pools so they run outside that lock. The volatile shutdown flag, once
 * set, turns most public calls into no-ops.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
    static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Entries are read by index throughout as log text, map keys and reflective names; the table
     * holds 64 entries, so every index used here, 0 to 63, is in range.
     */
    private static final String[] STRINGS = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    };

    // The string table is stored XOR-encoded and decoded once on class load.
    static {
        // Each entry is replaced in place, so all later reads see the decoded form once class
        // initialisation finishes.
        for (int index = 0; index < STRINGS.length; index++) {
            STRINGS[index] = decode(STRINGS[index]);
        }
    }

    /**
     * XORs every character with a key picked by its position, then interns the result; because XOR
     * is its own inverse, applying the same keys again would restore the input.
     */
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            // The key sequence repeats every five characters, so position 7 uses the same key as
            // position 2 (7 % 5 = 2).
            switch (position % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 4;
                    break;
            }
            // Both operands fit in 16 bits, so casting the int result back to char loses nothing.
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private final CategorySource categorySource;
    private final DataSource dataSource;
    private final Scheduler scheduler;
    private final MetricsTracker metrics;
    private final Lookup lookup;
    private final StateStore stateStore;
    final EventQueue eventLogger;
    private final FlagStore flagStore;
    private final AttributeStore attributes;
    private final ExperimentManager experiments;
    private final SchedulerProvider userRecord;
    final Syncer syncer;
    private ServiceLocator serviceLocator;
    /**
     * Volatile because many methods read it before taking the lock; shutdownManager is the only
     * writer here and never resets it.
     */
    volatile boolean shutdown = false;
    /**
     * Copy-on-write lists let notifyReleased and notifyTrackers iterate without holding the lock
     * while other threads add or remove entries.
     */
    List<CompletionListener> runListeners = new CopyOnWriteArrayList<>();
    List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    final List<ResultsObserver> observers = new CopyOnWriteArrayList<>();
    private List<EventSink> trackers = new CopyOnWriteArrayList<>();
    private Apptimize.OnExperimentRunListener runListener;
    /**
     * Built in the constructor and used only to forward pending-count changes when running outside
     * the main process.
     */
    private EventLogger pusher;

    /**
     * Running sum of the deltas passed to onPendingCountChanged in the main process; only the main
     * process changes it.
     */
    private int pendingCount = 0;

    private final TaskQueue executor;
    private final boolean thirdPartyExportEnabled;
    private final Context context;
    private String userId;

    private final String appKey;
    /**
     * Ids already counted as run since the last applyResult, which clears it; this keeps
     * participation and metric logging to once per applied result.
     */
    private final Set<Long> runExperimentIds = new HashSet<>();
    /**
     * Ids added through enroll, removed through unenroll or clearEnrolled, restored from stored
     * state at construction and saved by persistEnrolled; every evaluation receives this set.
     */
    private final Set<Long> activeExperimentIds;
    final boolean debugMode;

    /**
     * Both are set by loadReflection and stay null when the class or a method is not found;
     * notifyMethods needs both.
     */
    private Method trackMethod = null;
    private Method setKeysMethod = null;

    private TimeProvider timeProvider;

    public DownloadManager(StateStore stateStore,
                           EventQueue eventLogger,
                           DataSource dataSource,
                           MetricsTracker metrics,
                           AttributeStore attributes,
                           FlagStore flagStore,
                           CategorySource categorySource,
                           Scheduler scheduler,
                           Apptimize.OnExperimentRunListener runListener,
                           List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                           Lookup attributeCache,
                           String salt,
                           String appKey,
                           String userId,
                           Map<String, Object> customAttributes,
                           Map<String, Object> overriddenAttributes,
                           ComponentHolder primaryStorage,
                           ComponentHolder secondaryStorage,
                           ItemSource customActionCache,
                           Syncer syncer,
                           Context context,
                           ServiceLocator serviceLocator,
                           TimeProvider timeProvider,
                           boolean debugMode,
                           boolean thirdPartyExportEnabled) {

        // Taken from the locator before anything else; persistUserState later reads the current
        // user record from it.
        this.userRecord = serviceLocator.getSchedulerProvider();

        this.stateStore = stateStore;
        this.eventLogger = eventLogger;
        this.dataSource = dataSource;
        this.metrics = metrics;
        this.attributes = attributes;
        this.flagStore = flagStore;
        this.categorySource = categorySource;
        this.scheduler = scheduler;
        this.lookup = attributeCache;
        this.appKey = appKey;
        this.userId = userId;
        // The event queue learns the user id before any evaluation or logging can happen.
        eventLogger.setUserId(userId);
        this.syncer = syncer;
        this.context = context;
        this.serviceLocator = serviceLocator;

        this.runListener = runListener;

        // A null list is allowed; the field then keeps its own empty list.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }

        this.debugMode = debugMode;

        this.timeProvider = timeProvider;
        this.thirdPartyExportEnabled = thirdPartyExportEnabled;

        // Run callbacks posted by queueRun and notifyRun go through this queue, so they run later
        // on the callback pool rather than on the caller's thread.
        executor = new TaskQueue(ThreadPools.CALLBACKS);
        // Must precede any run notification, because notifyMethods reads the reflected methods.
        loadReflection();

        // Binds a method of this instance under a name for the process context; a failed lookup is
        // only logged and construction goes on.
        try {
            pusher = new MethodBinder(this)
                    .register(STRINGS[55], DownloadManager.class.getDeclaredMethod("", Integer.class))
                    .build(serviceLocator.getProcessContext());
        } catch (NoSuchMethodException e) {
            Logger.errorForcedThrowable(TAG, STRINGS[53], e);
        }

        categorySource.setAccessor(new ConfigAccessor(this));
        // Targeting conditions read the tags: when they change, the experiments are evaluated anew.
        categorySource.listeners.add(() -> {
            if (!shutdown) {
                refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
            }
        });

        // The three item sources ExperimentManager receives, in this order: SDK parameters,
        // category items and the custom action cache.
        List<ItemSource> sourceList = new ArrayList<>();
        sourceList.add(new SdkParamsManager(timeProvider));
        sourceList.add(categorySource.getItemSource());
        sourceList.add(customActionCache);

        this.experiments = new ExperimentManager(stateStore, primaryStorage, secondaryStorage, sourceList, this, timeProvider, flagStore, appKey, userId, salt, serviceLocator, categorySource.getConfiguration());

        // The syncer keeps a reference to this manager; the sync listener below is attached to the
        // experiment manager as well.
        syncer.attach(this);

        experiments.setSyncListener(new SyncListener(this));

        // Stored enrolled ids must be restored before the first refresh, since evaluation reads
        // activeExperimentIds; with no stored state the set starts empty.
        final ConfigSource configState = stateStore.load();
        if (configState != null) {
            this.activeExperimentIds = configState.getActiveExperimentIds();
            Logger.infoForced(TAG, STRINGS[54] + this.activeExperimentIds.toString());
        } else {
            this.activeExperimentIds = new HashSet<>();
        }


        // First evaluation, using the caller's custom and overridden attributes; later refreshes
        // from tags or enrollment pass empty maps.
        this.refresh(customAttributes, overriddenAttributes);
    }

    /**
     * Evaluation followed by a RefreshTask; the tag listener and the enroll, unenroll and
     * clearEnrolled paths all come through here.
     */
    private synchronized void refresh(
            final Map<String, Object> customAttributes, final Map<String, Object> overriddenAttributes) {
        final Runnable onFinish = new RefreshTask(this);
        refreshWith(customAttributes, overriddenAttributes, onFinish);
    }

    private synchronized void refreshWith(
            final Map<String, Object> customAttributes,
            final Map<String, Object> overriddenAttributes,
            final Runnable onFinish) {

        // The non-short-circuit | makes both scopes be written even when the first one already
        // reports a change; with || a change to CUSTOM would skip storing the OVERRIDE values.
        final boolean triggerConditions = attributes.setAll(AttributeScope.CUSTOM, customAttributes) | attributes.setAll(AttributeScope.OVERRIDE, overriddenAttributes);

        // One snapshot is taken up front and handed both to the evaluation and to the completion
        // task, so both see the same metrics.
        final SyncResult syncResult = metrics.snapshot();

        // Evaluation gets the enrolled ids and a fresh EvaluationContext; the SyncResultTask
        // carries whether any attribute changed plus the caller's onFinish.
        experiments.evaluate(syncResult, activeExperimentIds, buildSnapshot(),
                new SyncResultTask(this, triggerConditions, syncResult, onFinish));
    }

    /**
     * Pushes the newest snapshot to the scheduler when one exists, logs enrollments again only
     * when attributes changed, then syncs when needed.
     */
    synchronized void handleSyncResult(final boolean triggerConditions, final SyncResult syncResult) {
        Logger.debug(TAG, STRINGS[61]);

        ConfigSnapshot snapshot = getState();
        if (snapshot != null) {
            scheduler.update(snapshot);
        }

        if (triggerConditions) {
            // One Condition per enrolled id, built from that experiment's id, cycle and variant
            // index.
            List<Condition> conditions = new LinkedList<>();
            for (Long experimentID : this.getEnrolledIds()) {
                conditions.add(buildInfo(experimentID));
            }
            this.eventLogger.logEnrollments(this.getEnrolledIds(), conditions);
        }

        // Syncs when the result is newer than the last sync or events are waiting: timestamp 2000
        // against last sync 1500 syncs, while equal times with no pending events do not.
        if (syncResult.getTimestamp() > metrics.getLastSyncTime() || eventLogger.hasPendingEvents()) {
            syncer.sync();
        }
    }

    synchronized void trackExperimentRun(final ElementNode overrides,
                                         final String overrideGettingMethod,
                                         final String testName,
                                         final boolean possiblyUnmarkedRun) {
        if (shutdown) {
            return;
        }

        // Passes a fresh metrics snapshot, the enrolled ids and an evaluation context so the
        // override run is judged against current state.
        experiments.evaluateOverrideRun(overrides, overrideGettingMethod, testName, possiblyUnmarkedRun, metrics.snapshot(), activeExperimentIds, buildSnapshot());
    }

    void queueRun(final ElementNode overrides,
                  final String overrideGettingMethod,
                  final String testName,
                  final boolean markRun) {
        // Not synchronized itself; the task is run later on the callback pool instead of on the
        // calling thread.
        executor.post(new ExperimentRunTask(this, overrides, overrideGettingMethod, testName, markRun));
    }

    public synchronized void trackRun(final ElementNode overrides,
                                      final String method,
                                      final String key) {
        if (shutdown) {
            return;
        }

        // Like trackExperimentRun but through evaluateOverrides, with the caller's method and key.
        experiments.evaluateOverrides(overrides, method, key, metrics.snapshot(), activeExperimentIds, buildSnapshot());
    }

    public synchronized void setMetadata(final ElementNode overrides) {
        if (shutdown) {
            return;
        }

        // Hands overrides straight to the experiment manager; no re-evaluation is started here.
        experiments.applyOverrides(overrides);
    }

    public synchronized void clearExperiments() {
        if (shutdown) {
            return;
        }

        experiments.clearOverrides();
    }

    /**
     * Applies a finished evaluation: resets run tracking, logs the experiment update, refreshes
     * scheduler, metrics and external attributes, schedules a sync and notifies listeners, in that
     * order.
     */
    synchronized void applyResult(
            final boolean enroll,
            final SyncResult syncResult) {
        // After this, the next run of any experiment is counted again by markExperimentRun and
        // recordParticipation.
        runExperimentIds.clear();

        List<Condition> conditions = new LinkedList<>();
        for (Long experimentID : this.getEnrolledIds()) {
            conditions.add(buildInfo(experimentID));
        }

        // An enrolling update logs version -1; otherwise the current config's root version is
        // logged, so that branch expects a config to exist.
        if (enroll) {
            this.eventLogger.logExperimentUpdate(-1, this.getEnrolledIds(), conditions);
        } else {
            int version = getCurrentState().getRoot().getVersion();
            this.eventLogger.logExperimentUpdate(version, this.getEnrolledIds(), conditions);
        }

        scheduler.update(getState());

        // Metrics from the result are applied with the result's start time.
        metrics.apply(syncResult.getMetrics(), syncResult.getStartTime());

        Map<String, Object> updatedAttributes;
        // A runtime failure in the lookup is logged and replaced by an empty map, so the rest of
        // applyResult still runs.
        try {
            updatedAttributes = lookup.fetch();
        } catch (RuntimeException e) {
            Logger.errorThrowable(TAG, STRINGS[63], e);
            updatedAttributes = new HashMap<>();
        }
        // Enrollments are logged again only when the external attributes changed, reusing the
        // conditions built above.
        if (attributes.setAll(AttributeScope.EXTERNAL, updatedAttributes)) {
            eventLogger.logEnrollments(getEnrolledIds(), conditions);
        }

        syncer.schedule();
        // Both dispatchUpdate and notifyListeners only submit work to the background pool and
        // return, so listeners do not run under this lock.
        dispatchUpdate();
        notifyListeners();
    }

    final synchronized void dispatchUpdate() {
        // A ListenerHost built on this manager runs on the background pool.
        ThreadPools.BACKGROUND.submit(new ListenerHost(this));
    }

    final synchronized void notifyListeners() {
        // Same host type as dispatchUpdate, wrapped in a ListenerNotifier.
        ThreadPools.BACKGROUND.submit(new ListenerNotifier(new ListenerHost(this)));
    }

    /**
     * Gathers the inputs of one evaluation: lookup, attribute values, defaults, flags, history,
     * tags, the current time and the active config version, which is 0 when no config is loaded
     * yet.
     */
    final synchronized EvaluationContext buildSnapshot() {
        int activeVariableVersion = 0;
        if (getCurrentState() != null) {
            activeVariableVersion = getCurrentState().getRoot().getVersion();
        }

        return new EvaluationContext(lookup, this.getAttributeValues(), this.getDefaults(),
                this.getFlags(), this.getHistory(), this.getTags(), timeProvider.now(),
                activeVariableVersion);
    }

    /**
     * Adds the id, re-evaluates, then stores the new set; adding an id already present leaves the
     * set as it was, but the refresh and save still run.
     */
    public synchronized void enroll(Long userExperimentId) {
        if (shutdown) {
            return;
        }
        this.activeExperimentIds.add(userExperimentId);
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.persistEnrolled();
    }

    /**
     * Removing an id that is absent changes nothing, yet the refresh and save still run.
     */
    public synchronized void unenroll(Long userExperimentId) {
        if (shutdown) {
            return;
        }
        this.activeExperimentIds.remove(userExperimentId);
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.persistEnrolled();
    }

    /**
     * Empties the enrolled set, re-evaluates and stores the empty set.
     */
    public synchronized void clearEnrolled() {
        if (shutdown) {
            return;
        }
        this.activeExperimentIds.clear();
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.persistEnrolled();
    }

    public synchronized void addListener(final CompletionListener listener) {
        runListeners.add(listener);
    }

    public synchronized void addTracker(final EventSink tracker) {
        trackers.add(tracker);
    }

    /**
     * Saves activeExperimentIds into the stored config; with no stored config it logs and saves
     * nothing.
     */
    public synchronized void persistEnrolled() {
        if (shutdown) {
            return;
        }

        ConfigSource sourceConfig = stateStore.load();
        if (sourceConfig == null) {
            Logger.error(TAG, STRINGS[45]);
            return;
        }

        sourceConfig = sourceConfig.withActiveExperimentIds(activeExperimentIds);
        stateStore.save(sourceConfig);
    }

    /**
     * Same load, change, save cycle as persistEnrolled, but writes the current user record.
     */
    public synchronized void persistUserState() {
        if (shutdown) {
            return;
        }

        ConfigSource configState = stateStore.load();
        if (configState == null) {
            Logger.error(TAG, STRINGS[44]);
            return;
        }

        configState = configState.withUser(userRecord.get());
        stateStore.save(configState);
    }

    /**
     * Null when no state has been stored.
     */
    public synchronized Long getCurrentId() {
        final ConfigSource configState = stateStore.load();
        return configState != null ? configState.getId() : null;
    }

    /**
     * Count is a delta: in the main process, calls of +1, +1, -1 and -1 bring pendingCount back to
     * 0 on the last call, which flushes pending work; any call that leaves the sum at 0 flushes,
     * including a 0 delta.
     */
    void onPendingCountChanged(Integer count) {
        Logger.debugRemote(TAG, STRINGS[10] + count);
        // Outside the main process the change is forwarded through the bound method.
        if (!serviceLocator.getProcessContext().isMainProcess()) {
            // Outside the main process the local counter is untouched, so only the main process
            // decides when to flush.
            pusher.logEvent(STRINGS[9], count);
            return;
        }

        pendingCount += count;
        Logger.debugRemote(TAG, STRINGS[8] + pendingCount);

        if (pendingCount != 0) {
            return;
        }

        // Only the flush takes the lock; the counter update above runs without it.
        synchronized (this) {
            experiments.flushPending();
        }
    }

    public void registerListener(final RegistrationTarget target) {
        // The target receives a ListenerRegistration tied to this manager.
        target.register(new ListenerRegistration(this));
    }

    public void addEvents(final List<AttributeMap> wrappedEvents) {
        if (shutdown) {
            return;
        }

        this.eventLogger.addEvents(wrappedEvents);
    }

    public void update(final List<AttributeMap> views) {
        // Same path as addEvents, shutdown check included.
        addEvents(views);
    }

    public void removeEvents(final List<AttributeMap> events) {
        if (shutdown) {
            return;
        }

        this.eventLogger.removeEvents(events);
    }

    /**
     * Looks a name up in the current snapshot's variants first and then in its experiments map,
     * returning null when shut down or when no snapshot exists.
     */
    public ExperimentValue getValue(final String variableName) {
        if (shutdown) {
            return null;
        }

        Long testID = null;
        ExperimentValue val;

        try {
            synchronized (this) {
                final ConfigSnapshot configSnapshot = getState();

                if (configSnapshot != null) {
                    // Captured before any return so the finally block still sees it when the value
                    // is returned early.
                    testID = configSnapshot.getTimestamps().get(variableName);

                    val = configSnapshot.getVariants().get(variableName);

                    if (val != null) {
                        return val;
                    }

                    ExperimentValue customActionValue = configSnapshot.getExperiments().get(variableName);

                    if (customActionValue != null) {
                        if (customActionValue instanceof CustomAction) {
                            // The two log texts tell a CustomAction apart from other experiment
                            // values found under the same name.
                            Logger.debugForced(TAG, STRINGS[20] + JsonAction.quote(variableName) + STRINGS[23]);
                        } else {
                            Logger.debugForced(TAG, STRINGS[21] + JsonAction.quote(variableName) + STRINGS[22]);
                        }
                    }

                    return customActionValue;
                }
                return null;
            }
        } finally {
            // Trackers hear about the experiment tied to this name after the lock is released,
            // whichever return was taken.
            if (testID != null) {
                notifyReleased(testID);
            }
        }
    }

    /**
     * Iterates the copy-on-write list; getValue and markExperimentRun call it outside the lock.
     */
    private void notifyReleased(long releasedID) {
        for(final EventSink tracker : trackers) {
            tracker.onTimeChanged(releasedID);
        }
    }

    /**
     * Some callers hold the lock here (trackMetric, track, trackMetricValue) and others do not
     * (trackEventWithType, trackEventName), so trackers must not rely on either.
     */
    private void notifyTrackers(final String eventName, final Config eventCategory,
            final Map<String, Object> eventData) {
        for(final EventSink tracker : this.trackers) {
            tracker.onEvent(eventName, eventCategory, eventData);
        }
    }

    /**
     * Needs a snapshot whose source root is an ElementNode; otherwise it returns without notifying
     * anyone.
     */
    private synchronized void notifyRun(Long testID, boolean unmarkedRun) {
        final ConfigSnapshot configSnapshot = getState();
        if (configSnapshot == null) {
            return;
        }

        final ElementBase elementBase = configSnapshot.getSource().getRoot();
        if (!(elementBase instanceof ElementNode)) {
            return;
        }
        final ElementNode root = (ElementNode) elementBase;

        final ObjectNode objectNode = root.getVariant(testID);
        // Third-party export happens only for unmarked runs and runs synchronously under the lock.
        if (unmarkedRun) {
            notifyMethods(objectNode);
        }

        // The run listener is called later through a RunTask only when a listener is set and the
        // variant was found.
        if (runListener != null && objectNode != null) {
            executor.post(new RunTask(this, objectNode, unmarkedRun));
        }
    }

    /**
     * Reads the listener under the lock but calls it outside, so listener code never runs while
     * this object's monitor is held.
     */
    void fireRunListener(ObjectNode objectNode, boolean unmarked) {
        Apptimize.OnExperimentRunListener runListener;
        synchronized (this) {
            runListener = this.runListener;
        }

        if (runListener != null) {
            runListener.onExperimentRun(objectNode.getExperimentName(),
                    objectNode.getVariantName(), unmarked);
        }
    }

    /**
     * Records a run for a variable that both maps to a test id and has a variant in the current
     * snapshot; any missing piece ends the call silently.
     */
    public synchronized void recordParticipation(final String variableName) {
        if (shutdown) {
            return;
        }

        final ConfigSnapshot configSnapshot = getState();
        if (configSnapshot == null) {
            return;
        }

        final Long testID = configSnapshot.getTimestamps().get(variableName);
        if (testID == null) {
            return;
        }

        if (!configSnapshot.getVariants().containsKey(variableName)) {
            return;
        }

        // The scheduler records the run with the variant index and reports whether it was
        // unmarked; run notification happens on every call.
        final boolean unmarkedRun = scheduler.recordRun(testID, this.getExperiment(testID).getVariantIndex());
        notifyRun(testID, unmarkedRun);

        // Metrics, participation logging, enrollment counting and sync scheduling happen only the
        // first time since the last applyResult.
        if (runExperimentIds.add(testID)) {
            metrics.recordRun(testID);
            eventLogger.logParticipation(buildInfo(testID));
            recordEnrollment(testID);
            syncer.schedule();
        }
    }

    /**
     * Reads the experiment manager's current config; null when no config exists or its root is not
     * an ElementNode.
     */
    private ObjectNode getExperiment(long experimentId) {
        final ConfigSource configState = experiments.getConfig();

        if (configState == null) {
            return null;
        }

        final ElementBase elementBase = configState.getRoot();
        if (!(elementBase instanceof ElementNode)) {
            return null;
        }
        final ElementNode root = (ElementNode) elementBase;

        return root.getVariant(experimentId);
    }

    /**
     * Condition built from the experiment's id, cycle and variant index.
     */
    private Condition buildInfo(long experimentID) {
        final ObjectNode objectNode = getExperiment(experimentID);
        return new Condition(objectNode.getId(), objectNode.getCycle(), objectNode.getVariantIndex());
    }

    /**
     * Writes the variant index under two ENROLLMENT keys, one from experiment id and cycle, one
     * from variant id and cycle; an index of -1 records nothing.
     */
    private void recordEnrollment(long experimentId) {
        ObjectNode objectNode = getExperiment(experimentId);
        if (objectNode.getVariantIndex() == -1) {
            return;
        }

        // getTestInfos reads the value back under this same id-and-cycle form, so the two
        // constructions have to stay alike.
        String experimentKey = "" + experimentId + "" + objectNode.getCycle();
        String experimentNameKey = "" + objectNode.getVariantId() + "" + objectNode.getCycle();

        // Both keys must be present to skip; if only one exists, both are written again.
        if (attributes.get(AttributeScope.ENROLLMENT, experimentKey) != null &&
            attributes.get(AttributeScope.ENROLLMENT, experimentNameKey) != null) {
            Logger.verboseForced(TAG, STRINGS[7]);
            return;
        }

        Logger.verboseForced(TAG, STRINGS[4] + experimentKey +
            STRINGS[6] + experimentNameKey + STRINGS[5] + objectNode.getVariantIndex());
        // ENROLLMENT writes go through updateAttributes, which does not start a re-evaluation for
        // this scope.
        setAttributeWithType(AttributeScope.ENROLLMENT, experimentKey, objectNode.getVariantIndex());
        setAttributeWithType(AttributeScope.ENROLLMENT, experimentNameKey, objectNode.getVariantIndex());
    }

    /**
     * Records a run of one experiment id: the first call since the last applyResult counts it and
     * logs participation when enrolled, while repeat calls only re-notify the run listener for
     * enrolled experiments.
     */
    public void markExperimentRun(long experimentID) {
        if (shutdown) {
            DebugLogger.logMessage(STRINGS[56] + experimentID);
            return;
        }

        DebugLogger.logMessage(STRINGS[60] + experimentID);

        // Claiming the id in its own locked block makes a concurrent second caller take the repeat
        // path, even though the recording below takes the lock again.
        synchronized (this) {
            // an experiment is only recorded as run once
            boolean runListenerCalled = !this.runExperimentIds.add(experimentID);
            if (runListenerCalled) {
                DebugLogger.logKeyValue(STRINGS[59], experimentID);
                if (getEnrolledIds().contains(experimentID)) {
                    DebugLogger.logKeyValue(STRINGS[57], experimentID);
                    this.notifyRun(experimentID, false);
                }
                // This return happens before the try, so trackers hear onTimeChanged only for a
                // first run.
                return;
            }
        }

        try {
            synchronized (this) {
                // record metrics even if user not enrolled in this experiment
                metrics.recordRun(experimentID);

                if (getEnrolledIds().contains(experimentID)) {
                    // setup enrolled user
                    DebugLogger.logKeyValue(STRINGS[58], experimentID);
                    eventLogger.logParticipation(buildInfo(experimentID));

                    boolean unmarkedRun = scheduler.recordRun(experimentID, getExperiment(experimentID).getVariantIndex());

                    notifyRun(experimentID, unmarkedRun);
                    recordEnrollment(experimentID);
                }
                // Scheduled for every first run, enrolled or not, since metrics were recorded
                // either way.
                syncer.schedule();
            }
        } finally {
            this.notifyReleased(experimentID);
        }
    }

    /**
     * Adds the value to the named metric and logs a CUSTOM event carrying the value under one key;
     * trackers see the same map.
     */
    public void trackMetric(final String name, final double value) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            metrics.addMetric(name, value);
            final Map<String, Object> map = new HashMap<>();
            map.put(STRINGS[46], value);
            this.eventLogger.logEvent(name, EventCategory.CUSTOM, map);
            this.notifyTrackers(name, EventCategory.CUSTOM, map);
            syncer.schedule();
        }
    }

    /**
     * Counts the event as a metric increment of 1 and logs it with an empty data map.
     */
    public void track(final String eventName) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            metrics.addMetric(eventName, 1);
            final Map<String, Object> map = new HashMap<>();
            this.eventLogger.logEvent(eventName, EventCategory.CUSTOM, map);
            this.notifyTrackers(eventName, EventCategory.CUSTOM, map);
            syncer.schedule();
        }
    }

    /**
     * Trackers are told before the lock is taken; INTERNAL and DIAGNOSTIC events are logged but
     * not counted as metrics.
     */
    public void trackEventWithType(final String eventName,final Config category,
            final Map<String, Object> eventData) {
        if (shutdown) {
            return;
        }

        // Checked after the shutdown test, so a null name after shutdown returns quietly rather
        // than throwing.
        if(eventName == null) {
            throw new NullPointerException(STRINGS[41]);
        }

        this.notifyTrackers(eventName, category, eventData);

        synchronized (this) {
            if ((category != EventCategory.INTERNAL) && (category != EventCategory.DIAGNOSTIC)) {
                // The metric name is the category's prefix followed by buildEventName, which for
                // views and interactions comes from event data.
                metrics.addMetric(category.getV3Prefix() + buildEventName(eventName, category, eventData), 1);
            }

            this.eventLogger.logEvent(eventName, category, eventData);
            syncer.schedule();
        }
    }

    /**
     * Categories other than VIEW and INTERACTION keep the base name; for those two the name is
     * built only from event data fields, never from baseName, so eventData must not be null.
     */
    private static String buildEventName(final String baseName, final Config category,
            final Map<String, Object> eventData) {
        if((category != EventCategory.VIEW) && (category != EventCategory.INTERACTION)) {
            return baseName;
        }

        String eventName = "";

        if(eventData.containsKey(STRINGS[35])) {
            eventName += eventData.get(STRINGS[39]);
        }

        // Which extra field is appended depends on the value stored under a type key; separators
        // are added only when something came before.
        if(STRINGS[32].equals(eventData.get(STRINGS[40]))) {
            if(eventData.containsKey(STRINGS[33])) {
                if(eventName.length() > 0) {
                    eventName += STRINGS[29];
                }

                eventName += eventData.get(STRINGS[30]);
            }
        } else if(STRINGS[27].equals(eventData.get(STRINGS[25])) &&
                eventData.containsKey(STRINGS[37])) {
            if(eventName.length() > 0) {
                eventName += STRINGS[28];
            }

            eventName += eventData.get(STRINGS[36]);
        }

        // Without the final field, whatever was built so far is returned, which may be empty.
        if(!eventData.containsKey(STRINGS[34])) {
            return eventName;
        }

        // With earlier parts, the final field follows a separator; otherwise it forms the whole
        // name.
        if(eventName.length() > 0) {
            eventName = eventName + STRINGS[26] + eventData.get(STRINGS[38]) + "";
        } else {
            eventName += eventData.get(STRINGS[31]);
        }

        return eventName;
    }

    /**
     * Logs a custom event only: no metric change and no tracker notification.
     */
    public void trackEventData(final String eventName, final Map<String, Object> eventData) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            this.eventLogger.logCustomEvent(eventName, eventData);
            syncer.schedule();
        }
    }

    /**
     * Like track, except trackers are notified before the lock is taken.
     */
    public void trackEventName(final String name) {
        if (shutdown) {
            return;
        }

        final Map<String, Object> map = new HashMap<>();
        this.notifyTrackers(name, EventCategory.CUSTOM, map);

        synchronized (this) {
            metrics.addMetric(name, 1);
            this.eventLogger.logEvent(name, EventCategory.CUSTOM, map);
            syncer.schedule();
        }
    }

    public void trackMetricValue(final String name, final double value) {
        if (shutdown) {
            return;
        }

        synchronized (this) {
            // setMetric replaces the value, whereas trackMetric adds to it.
            metrics.setMetric(name, value);
            final Map<String, Object> map = new HashMap<>();
            map.put(STRINGS[62], value);
            this.eventLogger.logEvent(name, EventCategory.CUSTOM, map);
            this.notifyTrackers(name, EventCategory.CUSTOM, map);
            syncer.schedule();
        }
    }

    /**
     * Gathers everything to send under the lock, then sends outside it so network work does not
     * block other calls on this manager.
     */
    public void sendPendingEvents() {
        if (shutdown) {
            return;
        }

        final ConfigSource configState;
        final SyncResult metricsSnapshot;
        final Map<String, Object> userAtts;
        final Map<String, Object> deviceAtts;
        final long timestamp;
        final List<Map<String, Object>> eventDataBatch;
        final List endpoints;

        synchronized (this) {
            configState = experiments.getConfig();
            // No config means there is nowhere to send; the call logs and returns.
            if (configState == null) {
                Logger.info(TAG, STRINGS[43]);
                return;
            }

            metricsSnapshot = metrics.snapshot();
            userAtts = attributes.getUserAttributes();
            deviceAtts = attributes.getAll();
            timestamp = metrics.getLastSyncTime();
            eventDataBatch = eventLogger.getPendingEvents();
            endpoints = configState.getRoot().getEndpoints();

            // No endpoints, empty or null, ends the call before anything is sent.
            if (endpoints == null || endpoints.size() == 0) {
                Logger.info(TAG, STRINGS[42]);
                return;
            }
        }

        // getState briefly takes the lock again for the snapshot passed along.
        final HttpURLConnection connection = syncer.send(endpoints, configState, metricsSnapshot, userAtts, deviceAtts, timestamp, eventDataBatch, getState());

        // Only a returned connection marks the metrics snapshot as sent and hands the events back;
        // after a null result nothing is marked as sent.
        if (connection != null) {
            metrics.markSent(metricsSnapshot);
            eventLogger.onEventsSent(eventDataBatch, connection);
        }
    }

    /**
     * The flag is set first so concurrent checks stop new work, then the event queue, metrics and
     * syncer are shut down in that order.
     */
    public synchronized void shutdownManager() {
        this.shutdown = true;

        this.eventLogger.shutdown();
        this.metrics.shutdown();
        syncer.shutdown();
    }

    /**
     * Returns a new empty list when shut down or when no snapshot exists.
     */
    public synchronized List<Event> getRunningExperiments() {
        if (shutdown) {
            return new ArrayList<>();
        }

        final ConfigSnapshot snapshot = this.experiments.getSnapshot();
        if (snapshot == null) {
            return new ArrayList<>();
        }

        return snapshot.getEvents();
    }

    public synchronized ConfigSource getCurrentState() {
        return experiments.getConfig();
    }

    public synchronized void setAttribute(final String key, final Object value) {
        // Plain attributes go to the CUSTOM scope.
        setAttributeWithType(AttributeScope.CUSTOM, key, value);
    }

    public synchronized void setAttributeWithType(final AttributeScope type, final String key, final Object value) {
        // Wraps the single key and value in an AttributeUpdate map so it takes the same path as
        // bulk updates.
        updateAttributes(type, new AttributeUpdate(this, key, value));
    }

    /**
     * Re-evaluation starts only when the store reports a change and the scope is not ENROLLMENT,
     * so enrollment counts written while recording runs do not set off a new evaluation.
     */
    public synchronized void updateAttributes(final AttributeScope scope, final Map<String, Object> updates) {
        if (shutdown) {
            return;
        }

        boolean updated = attributes.setAll(scope, updates);
        if (!updated || scope == AttributeScope.ENROLLMENT) {
            return;
        }

        notifyAttribute(STRINGS[11]);
    }

    public synchronized void removeAttribute(AttributeScope type) {
        updateAttributeList(Arrays.asList(type));
    }

    /**
     * Clears each listed scope and always asks for re-evaluation, even when nothing was stored or
     * the list is empty.
     */
    public synchronized void updateAttributeList(final List<AttributeScope> scopes) {
        if (shutdown) {
            return;
        }

        for(final AttributeScope scope : scopes) {
            attributes.clear(scope);
        }

        notifyAttribute(STRINGS[24]);
    }

    /**
     * Re-evaluates only when a config with an ElementNode root exists; the message travels with
     * the AttributeRefreshTask.
     */
    private synchronized void notifyAttribute(final String message) {
        final ConfigSource configSource = experiments.getConfig();
        if (configSource == null || !(configSource.getRoot() instanceof ElementNode)) {
            return;
        }

        final Runnable onFinish = new AttributeRefreshTask(this, message);
        refreshWith(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), onFinish);
    }

    /**
     * A missing class is logged as info and a missing method as an error; either way export stays
     * off, because notifyMethods needs both methods and a missing second method leaves
     * setKeysMethod null.
     */
    private synchronized void loadReflection() {
        try {
            Class<?> analyticsInternal = Class.forName(STRINGS[50]);
            trackMethod = analyticsInternal.getDeclaredMethod(STRINGS[49], String.class, Map.class);
            setKeysMethod = analyticsInternal.getDeclaredMethod(STRINGS[52], String.class, String[].class);
            Logger.infoForced(TAG, STRINGS[47]);
        } catch (ClassNotFoundException e) {
            Logger.infoForced(TAG, STRINGS[48]);
        } catch (NoSuchMethodException e) {
            Logger.errorForced(TAG, STRINGS[51]);
        }
    }

    /**
     * Exports a run to the reflected static methods, hence the null receivers, when both were
     * found and third-party export is enabled.
     */
    public synchronized void notifyMethods(final ObjectNode variant) {
        if (trackMethod == null || setKeysMethod == null || !thirdPartyExportEnabled) {
            return;
        }

        try {
            String eventName = STRINGS[17];
            String eventCategory = variant.getExperimentName();
            String eventAction = variant.getVariantName();

            final Map<String, Object> eventData = new HashMap<>();
            eventData.put(STRINGS[14], variant.getExperimentName());
            eventData.put(STRINGS[16], variant.getVariantName());
            eventData.put(STRINGS[19], eventCategory + "" + eventAction);

            trackMethod.invoke(null, eventName, eventData);

            // getTestInfos is synchronized too, and the reentrant monitor lets it run here without
            // deadlock.
            Map<String, ApptimizeTestInfo> infos = getTestInfos();
            List<String> sessionEvents = new ArrayList<>();
            // Only tests the user has participated in are passed to the second call, each as test
            // name followed by variant name.
            for(String testName : infos.keySet()) {
                ApptimizeTestInfo info = infos.get(testName);
                if(info.userHasParticipated()) {
                    sessionEvents.add(info.getTestName() + "" + info.getEnrolledVariantName());
                }
            }
            setKeysMethod.invoke(null, eventName, sessionEvents.toArray(new String[sessionEvents.size()]));
        } catch (IllegalAccessException e) {
            Logger.errorForced(TAG, STRINGS[18]);
        } catch (InvocationTargetException e) {
            Logger.errorForced(TAG, STRINGS[15]);
        }
    }

    /**
     * Builds an ApptimizeTestInfo for each enrolled id keyed by experiment name, so ids sharing a
     * name keep only one entry; ids with no variant in the config are logged and skipped.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> testInfos = new HashMap<>();

        final ConfigSource configSource = experiments.getConfig();
        if (configSource == null) {
            return Collections.unmodifiableMap(testInfos);
        }

        final ElementBase elementBase = configSource.getRoot();
        if (!(elementBase instanceof ElementNode)) {
            return Collections.unmodifiableMap(testInfos);
        }

        final ElementNode elementNode = (ElementNode) elementBase;
        Map<Long, Long> countdowns = scheduler.getRunTimes();

        for (final Long participantId : this.getEnrolledIds()) {
            ObjectNode variant = elementNode.getVariant(participantId);
            if (variant == null) {
                Logger.errorForced(TAG, STRINGS[12] + participantId + STRINGS[13]);
                continue;
            }

            Date nextExperimentUpdate = null;
            // The next update date comes from the scheduler's run times and stays null for ids it
            // does not track.
            if (countdowns.containsKey(participantId)) {
                nextExperimentUpdate = new Date(countdowns.get(participantId));
            }

            Date enrolledExperimentVariantReevaluationDate = null;
            if (variant.getReevaluationTime() != null) {
                enrolledExperimentVariantReevaluationDate = new Date(variant.getReevaluationTime());
            }

            String experimentKey = "" + participantId + "" + variant.getCycle();
            // Reads the value recordEnrollment stored under the id-and-cycle key, defaulting to 0
            // when absent.
            Integer timesRun = (Integer) attributes.get(AttributeScope.ENROLLMENT, experimentKey);

            if (timesRun == null) {
                timesRun = 0;
            }

            ApptimizeTestInfo testInfo = new ApptimizeTestInfo(
                variant.getExperimentName(),
                variant.getVariantId(),
                variant.getVariantName(),
                participantId,
                enrolledExperimentVariantReevaluationDate,
                nextExperimentUpdate,
                scheduler.getRunInfo(participantId),
                variant.getCycle(),
                variant.getVariantIndex(),
                timesRun);
            testInfos.put(variant.getExperimentName(), testInfo);
        }

        return Collections.unmodifiableMap(testInfos);
    }

    /**
     * Covers every variant in the config, enrolled or not, mapping each id to an unmodifiable map
     * of id, variant name, variant id and experiment name.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentData() {
        Map<Long, Map<String, Object>> returnData = new HashMap<>();

        final ConfigSource configSource = experiments.getConfig();
        if (configSource == null) {
            return Collections.unmodifiableMap(returnData);
        }

        final ElementBase elementBase = configSource.getRoot();
        if (!(elementBase instanceof ElementNode)) {
            return Collections.unmodifiableMap(returnData);
        }

        for (ObjectNode checkVariant : ((ElementNode) elementBase).getVariants()) {
            Map<String, Object> variantData = new HashMap<>();
            variantData.put(STRINGS[3], checkVariant.getId());
            variantData.put(STRINGS[2], checkVariant.getVariantName());
            variantData.put(STRINGS[1], checkVariant.getVariantId());
            variantData.put(STRINGS[0], checkVariant.getExperimentName());
            returnData.put(checkVariant.getId(), Collections.unmodifiableMap(variantData));
        }

        return Collections.unmodifiableMap(returnData);
    }

    /**
     * A new id goes to the event queue and experiment manager, then every listed scope is cleared
     * and re-evaluation follows; ENROLLMENT is not in the list, so stored enrollment values
     * survive the change.
     */
    public synchronized void setUserId(final String userId) {
        if (!ObjectUtils.equal(this.userId, userId)) {
            this.userId = userId;
            this.eventLogger.setUserId(userId);
            experiments.setUserId(userId);
            List<AttributeScope> scopes = Arrays.asList(
                    AttributeScope.EXTERNAL,
                    AttributeScope.CUSTOM,
                    AttributeScope.SESSION,
                    AttributeScope.DEVICE,
                    AttributeScope.PILOT,
                    AttributeScope.SERVER,
                    AttributeScope.OVERRIDE);
            this.updateAttributeList(scopes);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setRunListener(Apptimize.OnExperimentRunListener runListener) {
        this.runListener = runListener;
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.processedListeners.add(processedListener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.processedListeners.remove(processedListener);
    }

    final synchronized Set<Long> getEnrolledIds() {
        return experiments.getEnrolledIds();
    }

    public synchronized Lookup getAttributeCache() {
        return lookup;
    }

    public synchronized ConfigSnapshot getState() {
        return experiments.getSnapshot();
    }

    public synchronized Map<String, Object> getAttributeValues() {
        return Collections.unmodifiableMap(attributes.getAll());
    }

    public synchronized Map<String, Object> getDefaults() {
        return attributes.getDefaults();
    }

    public synchronized Map<String, Object> getAttributesFor(AttributeFilter filter) {
        return this.attributes.getFiltered(filter);
    }

    public synchronized Map<String, Object> getAttributesForType(AttributeScope type) {
        return this.attributes.getAll(type);
    }

    public synchronized Map<String, Boolean> getFlags() {
        return Collections.unmodifiableMap(flagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getTags() {
        return Collections.unmodifiableMap(categorySource.getTags());
    }

    public synchronized List<Map<String, Object>> getHistory() {
        return Collections.unmodifiableList(dataSource.getHistory());
    }

    public static Map<String, Object> attributesOf(final AttributeStore store, final AttributeScope type) {
        return store.getAll(type);
    }

    /**
     * Returns the current snapshot's variant map, or an empty map when no snapshot exists.
     */
    public synchronized Map<String, ExperimentValue> getValues(final Scope scope) {
        final ConfigSnapshot configSnapshot = getState();
        return configSnapshot != null ? configSnapshot.getVariants() : Collections.<String, ExperimentValue>emptyMap();
    }

    public synchronized Map<String, Object> getUserCustomVars() {
        return attributes.getAll(AttributeScope.CUSTOM);
    }

    /**
     * The version code as text, or null when package info cannot be read.
     */
    public String getAppBuild() {
        final PackageInfo info = getPackageInfo();
        return info != null ? String.valueOf(info.versionCode) : null;
    }

    public String getAppReleaseVersion() {
        final PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    /**
     * Looks up this app's own package with no extra flags; a missing package yields null instead
     * of an exception.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getDeviceType() {
        return DeviceChecks.getDeviceModel();
    }

    public String getDeviceId() {
        return appKey;
    }

    public String getSdkVersion() {
        return DeviceChecks.getSdkVersion();
    }
}
