/*
 * Public entry point of the SDK: its static methods queue work onto the main thread, and its
 * static fields hold the parts that the start-up builds. A call made on the main thread runs at
 * once, and calls from other threads are posted through the handler, so tasks run one at a time in
 * the order they were posted. The lock guards the instance, the core and the listener lists, and
 * getInstance returns the instance only once initialize has marked the SDK ready and while its
 * experiments are not shut down.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's facade: {@link #setup} starts the SDK; the static fields hold what the start builds.
 */
public class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    /**
     * Guards instance, core and the listener lists; the tasks that read or change them synchronize
     * on it.
     */
    static final Object lock = new Object();

    /** The app's configurable properties, read from this asset file when it is there. */
    static final String PROPERTIES_FILE = "sdk.properties";

    // switches read by the start-up and polling code; they stay 0
    static int controlFlag;
    static int loopGuard;
    static int state;

    /**
     * Handler that post() hands tasks to when it is called off the main thread; it comes from a
     * MessageDispatcher built on the main looper.
     */
    static final Handler handler = new MessageDispatcher(Looper.getMainLooper()).handler;
    static final ServiceLocator serviceLocator = new ServiceLocator();
    static final FeatureFlags featureFlags = new FeatureFlags();

    static boolean started;
    static boolean ready;
    static SdkCore core;
    static SessionMonitor sessionMonitor;
    static PropertyFilter instance;
    static NetworkMonitor networkMonitor;
    static Scheduler engine;
    static ViewTracker viewTracker;
    static ThirdPartyImporter importer;
    static UserEventStore userEventStore;
    /**
     * Held weakly, and set in initialize to the instance's config store.
     */
    static WeakReference<CommandDispatcher> dispatcherRef;

    static ActivityLifecycleTracker lifecycleTracker;
    static ProcessSync processSync;
    static final RunNotifier runListener = new RunNotifier();
    /**
     * A plain list; the additions to it shown here happen inside a posted task under the lock.
     */
    static final List<OnExperimentsProcessedListener> onExperimentsProcessedListeners = new ArrayList<>();
    /**
     * Copy-on-write, so threads can iterate the list while listeners are being added.
     */
    static final List<EventSink> eventListeners = new CopyOnWriteArrayList<>();

    // attributes handed to the download manager at initialization
    static Map<String, Object> customAttributes;
    /**
     * Starts empty, while customAttributes stays null until something sets it.
     */
    static Map<String, Object> overrideAttributes = new HashMap<>();

    /**
     * Told when a test or a dynamic variable of an experiment has run.
     */
    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    /**
     * Told each time the experiments have been processed.
     */
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /**
     * Tells the SDK's data change listeners each time an experiment has run.
     */
    static final class RunNotifier implements OnExperimentRunListener, DataChangeNotifier {
        /**
         * Copy-on-write, so onExperimentRun can iterate while listeners are added from another
         * thread.
         */
        private final List<DataChangeListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addListener(DataChangeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
            // The experiment name, the variant and the first-run flag are not passed on; each
            // listener learns only that data changed.
            for (DataChangeListener listener : listeners) {
                listener.onDataChanged();
            }
        }
    }

    public static void setup(Context context, String appKey, ConfigHolder configuration, final String userId,
            ApptimizeOptions options) {
        // Both tasks go through post(), so the user-key task runs after the start task's run has
        // returned; if instance is still null at that point, the key is not set.
        post(new SdkStartTask(options, context, appKey));
        if (userId != null) {
            post(() -> {
                synchronized (lock) {
                    if (instance != null) {
                        instance.setUserKey(userId);
                    }
                }
            });
        }
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        post(new ListenerRemovalTask(listener));
    }

    public static void addOnExperimentsProcessedListener(final OnExperimentsProcessedListener listener) {
        post(() -> {
            synchronized (lock) {
                if (core != null && core.log(ApptimizeOptions.LogLevel.VERBOSE, TAG, "addOnExperimentsProcessedListener")) {
                    return;
                }
                if (instance != null) {
                    instance.addExperimentsListener(listener);
                }
                onExperimentsProcessedListeners.add(listener);
            }
        });
    }

    /** Adds a listener that is told each event that the SDK tracks. */
    public static void addEventListener(final EventSink listener) {
        post(() -> {
            synchronized (lock) {
                if (core != null && core.log(ApptimizeOptions.LogLevel.VERBOSE, TAG, "addEventListener")) {
                    return;
                }
                eventListeners.add(listener);
            }
        });
    }

    /** The started SDK, whose calls the app makes; null until the start has run through, and after a reset. */
    public static PropertyFilter getInstance() {
        synchronized (lock) {
            // ready is checked first, so instance is dereferenced only after initialize has set it
            // and marked the SDK ready.
            return ready && !instance.getExperiments().shutdown ? instance : null;
        }
    }

    static void initialize(Context context, String appKey, ConfigHolder pairingInfo, ApptimizeOptions options,
            Properties properties) {
        // The locator holds the options before the trackers and the initialization task below are
        // built.
        serviceLocator.options = options;
        processSync = ProcessSync.getInstance();
        sessionMonitor = new SessionMonitor();
        new FeatureCheck();
        // The context is cast to Application, so it must be the application context or this throws
        // ClassCastException.
        lifecycleTracker = new ActivityLifecycleTracker(new CallbackActivityTracker((Application) context), serviceLocator,
                new ProcessState(StorageComponent.create(context, DbType.PRIMARY, ThreadPools.io), serviceLocator, true));
        // Runs synchronously on this thread; afterwards ready is set only when it has produced a
        // user event store.
        new InitializationTask(appKey, context, properties, options, pairingInfo).run();
        if (userEventStore != null) {
            instance.getExperiments().addTracker(userEventStore);
            dispatcherRef = new WeakReference<>(instance.getConfigStore());
            ready = true;
        }
    }

    /** Starts the session: reports what the disable check found and watches the main thread. */
    static void startSession() {
        // Marks the session started, then flushes the pending disable-check reports, then starts
        // watching the main thread.
        sessionMonitor.setStarted(true);
        core.flushPending(serviceLocator);
        sessionMonitor.start();
    }

    /** Whether the SDK runs in a unit test: JUnit is on the class path. */
    static boolean isTestMode() {
        try {
            // Only the presence of the class matters; looking it up by name means JUnit need not
            // be on the app's class path.
            Class.forName("org.junit.Test");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The user is now disabled: the SDK shuts down and is not set up again. */
    static void onUserDisabled() {
        // Goes through post(), so the reset runs on the main thread, at once when this is called
        // there.
        post(new ResetTask(false));
    }

    /** Reads the app's configurable properties. */
    static Properties loadProperties(Context context) {
        Properties properties = new Properties();
        // A missing asset raises IOException, which is logged at debug level, and the properties
        // are then returned empty.
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.debug(TAG, e.toString());
        }
        return properties;
    }

    /** Applies the configurable properties. */
    static void applyProperties(Context context, Properties properties) {
        post(new ApptimizeConfigurer(properties, context));
    }

    /** The start is done: the session starts unless it has already. */
    static void onStartDone(ApptimizeOptions options, StartReason reason) {
        Logger.debug(TAG, String.valueOf(reason));
        // Logs the reason, then posts the starter to the main thread.
        post(new ApptimizeStarter());
    }

    private static void post(Runnable task) {
        // Compares loopers to tell whether the caller is on the main thread: there the task runs
        // inline, and anywhere else it is queued on the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
