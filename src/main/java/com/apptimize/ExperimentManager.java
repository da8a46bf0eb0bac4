/*
 * Every path ends in recompute, which picks one variant per experiment from the override (or from
 * the root when there is none), collects the variables those variants set and builds the snapshot.
 * evaluate recomputes and then hands the snapshot to the cached preprocessors. install,
 * applyOverrides and clearOverrides go through changed, which also gives the new config to every
 * item source and then tells the sync listener. An override named only by URL is fetched, and
 * FetchHandler installs it later. State is guarded by the manager's lock; that later install takes
 * the download manager's lock first.
 */
package com.apptimize;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the experiment config (the fetched one, or an override such as the editor's preview), works out the
 * variants the user is enrolled in and the variable values they set, and hands each new result on.
 * Of each experiment's variants whose conditions hold, the user gets one by a stable hash of the salt, the
 * user id (the installation's key while there is none), the experiment and its cycle; a variant enrolled by hand wins.
 * A config that is only named by its URL is fetched with the config fetcher; the hash of the config held
 * goes with the request as its entity tag.
 */
class ExperimentManager extends VariantManager {
    /**
     * getConfig loads the stored source on each call for its time and active ids; install and
     * flushPending save to it.
     */
    private final StateStore stateStore;
    /**
     * A copy of the given list with the flag store appended, so the flags are updated on every
     * change; null entries are skipped in changed.
     */
    private final List<ItemSource> sources;
    private final TimeProvider timeProvider;
    private final ServiceLocator context;
    private final ConfigFetcher fetcher;
    private final String salt;
    private final String appKey;
    /**
     * When null, the app key is hashed in its place when choosing variants.
     */
    private String userId;

    /**
     * The config last installed. Whenever override is non-null it takes precedence, in getConfig
     * and in recompute alike.
     */
    private ElementNode root;
    private ElementNode override;
    /**
     * Hash of root: it is sent with URL fetches, and an override carrying the same hash is not
     * installed again.
     */
    private String hash;
    /**
     * Variant ids chosen by the last recompute; the previous set tells which variants are newly
     * enrolled.
     */
    private final Set<Long> enrolledIds = new HashSet<>();
    private ConfigSnapshot snapshot;
    private SyncListener syncListener;
    /**
     * Reused by applyOverrides and clearOverrides, which get no result of their own.
     */
    private SyncResult lastResult;
    /**
     * Targeting context for matches; while it is null, every variant matches.
     */
    private EvaluationContext lastContext;

    ExperimentManager(StateStore stateStore, ComponentHolder primary, ComponentHolder secondary,
                      List<ItemSource> sources, DownloadManager owner, TimeProvider timeProvider, FlagStore flags,
                      String appKey, String userId, String salt, ServiceLocator context, ConfigFetcher fetcher) {
        super(owner);
        this.stateStore = stateStore;
        this.sources = new ArrayList<>(sources);
        // Appended last, so the flag store is updated after the other sources.
        this.sources.add(flags);
        this.timeProvider = timeProvider;
        this.context = context;
        this.fetcher = fetcher;
        this.salt = salt;
        this.appKey = appKey;
        this.userId = userId;
    }

    synchronized void setSyncListener(SyncListener listener) {
        this.syncListener = listener;
    }

    // The config held was fetched for the previous user: the next one is fetched without its entity tag.
    synchronized void setUserId(String userId) {
        this.userId = userId;
        this.hash = null;
    }

    /**
     * Returns null when neither override nor root is set. Otherwise it uses the stored source, or
     * a fresh one from the current time with no active ids, and puts the current root in it.
     */
    synchronized ConfigSource getConfig() {
        ElementNode current = override != null ? override : root;
        if (current == null) {
            return null;
        }
        ConfigSource stored = stateStore.load();
        if (stored == null) {
            stored = new ConfigSource(timeProvider.now(), null, Collections.<Long>emptySet(), 0);
        }
        return stored.withRoot(current);
    }

    /**
     * Null until a recompute runs while some config is held.
     */
    synchronized ConfigSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * A copy, so a caller cannot change the manager's set and later recomputes do not change the
     * caller's.
     */
    synchronized Set<Long> getEnrolledIds() {
        return new HashSet<>(enrolledIds);
    }

    /**
     * Remembers the result and the context for later override changes, then recomputes. Unlike
     * changed, it does not update the item sources or call the sync listener.
     */
    synchronized void evaluate(SyncResult result, Set<Long> activeIds, EvaluationContext context, Runnable onDone) {
        lastResult = result;
        lastContext = context;
        recompute(activeIds);
        PreprocessorChain.loadCached(sources, snapshot, onDone);
    }

    /**
     * Three cases. With no config but a URL, the config is fetched and installed later by
     * FetchHandler. A config whose hash equals the held one is skipped unless forced. Anything
     * else is installed, even a null config, which removes the root. Example: force false, hash
     * "h" and held hash "h" gives no change.
     */
    synchronized void evaluateOverrideRun(ElementNode config, String url, String hash, boolean force,
                                          SyncResult result, Set<Long> activeIds, EvaluationContext context) {
        lastContext = context;
        if (config == null && url != null) {
            // force passes null in place of the held hash.
            fetcher.fetchConfig(url, force ? null : this.hash, new FetchHandler(result, activeIds));
            return;
        }
        // A null hash never matches, so the config is always installed.
        if (!force && hash != null && hash.equals(this.hash)) {
            return;
        }
        install(config, hash, result, activeIds);
    }

    synchronized void evaluateOverrides(ElementNode config, String url, String hash,
                                        SyncResult result, Set<Long> activeIds, EvaluationContext context) {
        // Always forced, so the same hash is installed again.
        evaluateOverrideRun(config, url, hash, true, result, activeIds, context);
    }

    /**
     * The caller gives no active ids, so the stored state's ids are used, along with lastResult;
     * enroll is true.
     */
    synchronized void applyOverrides(ElementNode config) {
        override = config;
        changed(true, lastResult, stateActiveIds());
    }

    synchronized void clearOverrides() {
        // With no override, recompute falls back to root.
        override = null;
        changed(true, lastResult, stateActiveIds());
    }

    // Writes the state out once nothing is pending any more.
    synchronized void flushPending() {
        // Nothing is saved while neither root nor override is set.
        ConfigSource config = getConfig();
        if (config != null) {
            stateStore.save(config);
        }
    }

    /**
     * Callers hold the manager's lock. The state is saved before changed, so sources that read the
     * store see the new root; enroll is false here.
     */
    private void install(ElementNode config, String hash, SyncResult result, Set<Long> activeIds) {
        this.root = config;
        this.hash = hash;
        this.lastResult = result;
        ConfigSource source = getConfig();
        if (source != null) {
            stateStore.save(source);
        }
        changed(false, result, activeIds);
    }

    private Set<Long> stateActiveIds() {
        ConfigSource stored = stateStore.load();
        // An empty set when nothing is stored.
        return stored != null ? stored.getActiveExperimentIds() : Collections.<Long>emptySet();
    }

    private void changed(boolean enroll, SyncResult result, Set<Long> activeIds) {
        // Recompute comes first, so the snapshot is current before the sources and the listener
        // hear of the change.
        recompute(activeIds);
        ConfigSource config = getConfig();
        for (ItemSource source : sources) {
            if (source != null) {
                source.update(config);
            }
        }
        if (syncListener != null) {
            syncListener.onSynced(enroll, result);
        }
    }

    /**
     * Variants are grouped by experiment name, and choose picks at most one per group. For variant
     * ids that are not in the previous set, enrolled is called. Example: previous {1} and chosen
     * {1, 2} means only variant 2 is passed to enrolled.
     */
    private void recompute(Set<Long> activeIds) {
        ElementNode current = override != null ? override : root;
        Set<Long> previous = new HashSet<>(enrolledIds);
        enrolledIds.clear();
        Map<String, ExperimentValue> variables = new HashMap<>();
        Map<String, Long> experimentIds = new HashMap<>();
        Set<String> names = new HashSet<>();
        // A LinkedHashMap keeps experiments in order of first appearance; that order decides which
        // experiment's variable wins.
        Map<String, List<ObjectNode>> experiments = new LinkedHashMap<>();
        for (ObjectNode variant : current != null ? current.getVariants() : Collections.<ObjectNode>emptyList()) {
            if (!experiments.containsKey(variant.getExperimentName())) {
                experiments.put(variant.getExperimentName(), new ArrayList<ObjectNode>());
            }
            experiments.get(variant.getExperimentName()).add(variant);
        }
        for (List<ObjectNode> variants : experiments.values()) {
            ObjectNode variant = choose(variants, activeIds);
            if (variant == null) {
                continue;
            }
            enrolledIds.add(variant.getId());
            if (!previous.contains(variant.getId())) {
                enrolled(variant);
            }
            names.add(variant.getExperimentName());
            for (ActionBatch batch : variant.getBatches()) {
                for (JsonAction action : batch.getItems()) {
                    if (action instanceof ExperimentValue) {
                        ExperimentValue value = (ExperimentValue) action;
                        // When two experiments set the same variable name, the one processed later
                        // overwrites the value and the experiment id.
                        variables.put(value.getName(), value);
                        experimentIds.put(value.getName(), variant.getId());
                    }
                }
            }
        }
        // No snapshot is built while no config is held, so getSnapshot then returns null.
        ConfigSource config = getConfig();
        snapshot = config == null ? null : new ConfigSnapshot(config, variables, new HashMap<String, ExperimentValue>(),
                experimentIds, enrolledIds, names, Event.of(current, enrolledIds));
    }

    /**
     * A variant whose id is in activeIds is taken at once, without checking its conditions.
     * Otherwise the user gets one of the matching variants by hash. Example: salt "s", user "u",
     * experiment "e", cycle 2 gives the key "s:u:e:2", and with three eligible variants the index
     * is floorMod(hashCode, 3). floorMod keeps a negative hash code in range: -7 gives 2, where %
     * would give -1. The same user keeps the same index while the eligible list stays the same.
     */
    private ObjectNode choose(List<ObjectNode> variants, Set<Long> activeIds) {
        List<ObjectNode> eligible = new ArrayList<>();
        for (ObjectNode variant : variants) {
            if (activeIds.contains(variant.getId())) {
                return variant;
            }
            if (matches(variant)) {
                eligible.add(variant);
            }
        }
        if (eligible.isEmpty()) {
            return null;
        }
        ObjectNode first = eligible.get(0);
        String key = salt + ":" + (userId != null ? userId : appKey) + ":" + first.getExperimentName() + ":" + first.getCycle();
        return eligible.get(Math.floorMod(key.hashCode(), eligible.size()));
    }

    /**
     * Every batch's primary conditions must all hold; filterNotMatching returns the ones that
     * fail, so any failure rules the variant out.
     */
    private boolean matches(ObjectNode variant) {
        if (lastContext == null) {
            return true;
        }
        for (ActionBatch batch : variant.getBatches()) {
            if (!Condition.filterNotMatching(batch.getPrimaryItems(), lastContext).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // Takes in a config fetched from its URL.
    private final class FetchHandler implements ResponseHandler<JSONObject> {
        private final SyncResult result;
        private final Set<Long> activeIds;

        FetchHandler(SyncResult result, Set<Long> activeIds) {
            this.result = result;
            this.activeIds = activeIds;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject response, HttpURLConnection connection) {
            try {
                if (Apptimize.core != null) {
                    Apptimize.core.mergeRemote(response);
                }
                ElementNode config = ElementNode.parse(response, context);
                // Null when there is no connection or no such header; with no hash held, a later
                // override carrying a hash is never skipped.
                String hash = connection != null ? connection.getHeaderField("ETag") : null;
                // The download manager's lock first: its calls into this manager take the two in that order.
                synchronized (owner) {
                    synchronized (ExperimentManager.this) {
                        install(config, hash, result, activeIds);
                    }
                }
            } catch (Exception e) {
                Logger.errorThrowable(TAG, e.toString(), e);
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailure() {
            // The held config is kept; the failure is only logged.
            Logger.error(TAG, "config fetch failed");
        }
    }
}
