/*
 * Tracks the set of variant names the user is enrolled in, keyed by experiment name. The Refresher
 * from getItemSource rebuilds the whole map from the accessor's snapshot ids and the config root.
 * Then, under this object's lock, it removes experiments that are gone and records changed ones
 * through the ValueChangeListener methods. Each change queues a ListenerNotifyTask on the executor
 * instead of calling the listeners directly.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The tags that targeting conditions test: for each experiment the user is enrolled in, the names of its
 * variants. They are read anew from the download manager's state each time a config was evaluated, and
 * the change listeners are told when they changed.
 */
class CategorySource implements ValueChangeListener {
    /**
     * The copy-on-write list lets listeners be added or removed while a notify pass iterates over
     * it, without a lock.
     */
    final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> categories = new HashMap<>();
    private final ConfigFetcher fetcher;
    private final ExecutorService executor;
    /**
     * Null until setAccessor is called. In that case a refresh finds nothing enrolled and removes
     * every stored category.
     */
    private ConfigProvider accessor;

    CategorySource(ComponentHolder storage, ServiceLocator context, ConfigFetcher fetcher,
                   ActivityDispatcher dispatcher, ExecutorService executor) {
        this.fetcher = fetcher;
        this.executor = executor;
    }

    synchronized void setAccessor(ConfigProvider accessor) {
        this.accessor = accessor;
    }

    ConfigFetcher getConfiguration() {
        return fetcher;
    }

    ItemSource getItemSource() {
        return new Refresher(this);
    }

    /**
     * Copies only the outer map. The sets inside are the same objects this source holds, so
     * callers must not change them.
     */
    synchronized Map<String, Set<String>> getCategories() {
        return new HashMap<>(categories);
    }

    Map<String, Set<String>> getTags() {
        return getCategories();
    }

    @Override
    public synchronized void onValuesChanged(String key, Set<String> values) {
        // Stores a copy, so later changes to the caller's set do not reach the stored state.
        categories.put(key, new HashSet<>(values));
        // One task is queued per changed key, so an update that changes three experiments queues
        // three notifications.
        executor.execute(new ListenerNotifyTask(new ChangeNotifier(this)));
    }

    @Override
    public synchronized void onValueRemoved(String key) {
        categories.remove(key);
        executor.execute(new ListenerNotifyTask(new ChangeNotifier(this)));
    }

    // Reads the enrolled variants once the new config is in.
    private static final class Refresher implements ItemSource {
        private final CategorySource source;

        Refresher(CategorySource source) {
            this.source = source;
        }

        @Override
        public void update(ConfigSource config) {
            Map<String, Set<String>> fresh = new HashMap<>();
            // With no accessor or no snapshot, fresh stays empty.
            ConfigSnapshot state = source.accessor == null ? null : source.accessor.getConfig();
            // Variants can only be looked up on an ElementNode root; any other root, or a null
            // config, leaves fresh empty.
            if (config != null && state != null && config.getRoot() instanceof ElementNode) {
                for (Long id : state.getIds()) {
                    ObjectNode variant = ((ElementNode) config.getRoot()).getVariant(id);
                    // Ids that have no variant in this root are skipped.
                    if (variant == null) {
                        continue;
                    }
                    // Groups the variants by experiment: if ids 1 and 2 are variants "A" and "B"
                    // of experiment "X", fresh becomes {X: {A, B}}.
                    Set<String> names = fresh.get(variant.getExperimentName());
                    if (names == null) {
                        names = new HashSet<>();
                        fresh.put(variant.getExperimentName(), names);
                    }
                    names.add(variant.getVariantName());
                }
            }
            // The diff and its application happen under one lock. The listener methods lock the
            // same object, which Java allows because monitors are reentrant.
            synchronized (source) {
                // Iterates over a copy of the keys, because onValueRemoved removes from categories
                // and would otherwise cause a ConcurrentModificationException.
                for (String key : new HashSet<>(source.categories.keySet())) {
                    if (!fresh.containsKey(key)) {
                        source.onValueRemoved(key);
                    }
                }
                for (Map.Entry<String, Set<String>> entry : fresh.entrySet()) {
                    // Set.equals compares contents, so an unchanged experiment queues nothing. A
                    // new key finds null, which never equals a set, so it is added.
                    if (!entry.getValue().equals(source.categories.get(entry.getKey()))) {
                        source.onValuesChanged(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
}
