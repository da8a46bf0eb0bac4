/*
 * Builds and wires the SDK runtime in one pass while holding Apptimize.lock. It settles the host,
 * developer mode and app key from the supplied properties, opens primary and secondary storage,
 * and builds the stores, event queue, download manager and engine. When the device qualifies, it
 * also builds a realtime command dispatcher. Results are published through static fields on
 * Apptimize, such as networkMonitor, engine, instance, viewTracker, importer and userEventStore.
 * An SdkException is logged and ends setup early, leaving any statics already assigned in place.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Properties;

final class InitializationTask implements Runnable {
    final String appKey;
    final Context context;
    final Properties configurableProperties;
    final ApptimizeOptions options;
    final ConfigHolder pairingInfo;

    @Override
    public void run() {
        // Read once into a local so every later check sees the same value. A non-zero value forces
        // the default SdkConfig, the image cache as dispatcher, no command dispatcher, and no
        // early exit from the process checks.
        int loopGuard = Apptimize.loopGuard;

        try {
            // Everything runs under Apptimize.lock, so other code synchronising on that lock waits
            // until the statics below are assigned.
            synchronized (Apptimize.lock) {
                Logger.infoForced(Apptimize.TAG, messages[12] + appKey + messages[7]);
                // The timer covers setup up to just before session start; importer setup, queue
                // resume and the final attribute write happen after it stops.
                Stopwatch initializationTimer = Timing.start();

                String installationId = DeviceChecks.getStoredValue(context, Apptimize.serviceLocator);
                String anonymousUserId = DeviceChecks.getStoredKey(context);
                // Host precedence runs from the built-in default, to DebugFlags.overrideAppKey, to
                // the configured property, with the last one set winning; when both overrides are
                // present, the property value is used.
                String host = messages[11];
                if (DebugFlags.overrideAppKey != null)
                    host = DebugFlags.overrideAppKey;

                String hostFromConfig = PropertyFilter.getNameSetting(configurableProperties);
                if (hostFromConfig != null)
                    host = hostFromConfig;

                // The property value is used when present, otherwise the DebugFlags default. The
                // if below unboxes this Boolean, so the chosen value must be non-null.
                Boolean developerMode = PropertyFilter.getOptionalBoolean(configurableProperties);
                if (developerMode == null)
                    developerMode = DebugFlags.defaultDeveloperMode;
                SdkConfig sdkConfig = null;
                // Developer mode copies DebugFlags.sdkConfig, first calling loadDefaults() if that
                // config was never set.
                if (developerMode) {
                    if (DebugFlags.sdkConfig == null) {
                        DebugFlags.loadDefaults();
                    }
                    sdkConfig = new SdkConfig(DebugFlags.sdkConfig);
                }
                // Outside developer mode, or when loopGuard is non-zero, a default-constructed
                // SdkConfig is used instead.
                if (sdkConfig == null || loopGuard != 0) {
                    sdkConfig = new SdkConfig();
                }

                // A custom app key from the properties takes precedence over the key given to the
                // constructor, and every later step uses appKeyToUse.
                String customAppKey = PropertyFilter.getStringSetting(configurableProperties);
                String appKeyToUse;
                if (customAppKey != null) {
                    appKeyToUse = customAppKey;
                } else {
                    appKeyToUse = appKey;
                }

                // Both storage holders share the ThreadPools.io executor.
                ComponentHolder primaryDataStorage = StorageComponent.create(context, DbType.PRIMARY, ThreadPools.io);
                ComponentHolder secondaryDataStorage = StorageComponent.create(context, DbType.SECONDARY, ThreadPools.io);

                DataStore attributeStore = new DataStore(primaryDataStorage, Apptimize.serviceLocator);
                // If the GLOBAL attributes hold a String under this key that differs from the app
                // key in use, both storages are re-initialised and the attribute store is rebuilt.
                // For example, a stored "A" with key "B" triggers the rebuild, while a missing or
                // non-String value leaves the store as it is.
                Object attributeAppKey = DownloadManager.attributesOf(attributeStore, AttributeScope.GLOBAL).get(messages[2]);
                if (attributeAppKey != null && attributeAppKey instanceof String && !((String) attributeAppKey).equals(appKeyToUse)) {
                    PropertyFilter.initializeComponents(primaryDataStorage, secondaryDataStorage, context, Apptimize.serviceLocator);
                    attributeStore = new DataStore(primaryDataStorage, Apptimize.serviceLocator);
                }

                // The monitor is published before the ConfigFetcher and CommandDispatcher, which
                // both receive it.
                Apptimize.networkMonitor = new NetworkMonitor(context, Apptimize.handler, Apptimize.serviceLocator);
                AppInfo appInfo = new AppInfo(DeviceChecks.getDeviceModel(), DeviceChecks.getSdkVersion());
                ConfigFetcher configFetcher = new ConfigFetcher(sdkConfig, new SecureRandom(), appInfo, appKeyToUse, Apptimize.serviceLocator, Apptimize.networkMonitor);

                boolean enabled = false;
                // Enabling needs no forced disable, developer mode not disabled in the options,
                // and at least one of: the enabled-flag property, a debuggable app, or a verified
                // config hash. Because || short-circuits, verifyConfigHash runs only when the
                // first two tests are false.
                if (!DebugFlags.forceDisabled && !options.isDeveloperModeDisabled() && (PropertyFilter.isEnabledFlag(configurableProperties) || DeviceChecks.isDebuggable(context, Apptimize.serviceLocator) ||
                        DeviceChecks.verifyConfigHash(context, appKeyToUse, pairingInfo, configFetcher, Apptimize.serviceLocator))) {
                    enabled = true;
                }

                // The labelled block lets a break skip the remaining checks. With a
                // separate-process activity and multiprocess mode on, it logs info and exits.
                // Without multiprocess mode, it logs an error, registers SEPARATE_PROCESS and
                // exits. With no separate-process activity, it only warns if multiprocess mode is
                // on.
                checkProcess:
                {
                    if (DeviceChecks.hasSeparateProcessActivity(context)) {
                        if (options.isMultiprocessModeEnabled()) {
                            Logger.infoForced(Apptimize.TAG, messages[5]);
                            if (loopGuard == 0) {
                                break checkProcess;
                            }
                        }
                        Logger.errorForced(Apptimize.TAG, messages[4]);
                        Apptimize.serviceLocator.getRegistry().register(EventType.SEPARATE_PROCESS);
                        if (loopGuard == 0) {
                            break checkProcess;
                        }
                    }
                    if (options.isMultiprocessModeEnabled()) {
                        Logger.warningForced(Apptimize.TAG, messages[10]);
                    }
                }

                MetricsStore metricsStore = new MetricsStore(primaryDataStorage, Apptimize.serviceLocator);
                UserStore userStore = new UserStore(primaryDataStorage, Apptimize.serviceLocator);

                StoredEventQueue eventQueue = new StoredEventQueue(
                        primaryDataStorage,
                        attributeStore,
                        userStore,
                        Apptimize.processSync,
                        Apptimize.serviceLocator,
                        TaskFactory.create(primaryDataStorage, Apptimize.serviceLocator, ThreadPools.network),
                        new TaskQueue(ThreadPools.scheduled)
                );
                // The device id is set before start(); the queue is only resumed near the end,
                // once the engine, dispatcher and view tracker exist.
                eventQueue.setDeviceId(anonymousUserId);
                eventQueue.start();

                SyncState syncState = new SyncState(primaryDataStorage, Apptimize.serviceLocator);
                ProcessState processState = new ProcessState(primaryDataStorage, Apptimize.serviceLocator, false);
                ExperimentFlagStore flagStore = new ExperimentFlagStore(primaryDataStorage, Apptimize.serviceLocator);
                ActivityDispatcher activityDispatcher = new ActivityDispatcher();
                ImageCache imageCache = new ImageCache(context, activityDispatcher, ThreadPools.io, Apptimize.networkMonitor, Apptimize.serviceLocator);
                CategorySource categorySource = new CategorySource(primaryDataStorage, Apptimize.serviceLocator, configFetcher, activityDispatcher, ThreadPools.io);
                Dispatcher imageDispatcher;
                // In test mode, image work goes through a DirectExecutor unless loopGuard is
                // non-zero; otherwise the image cache itself is the dispatcher.
                if (Apptimize.isTestMode()) {
                    imageDispatcher = new DirectExecutor();
                    if (loopGuard != 0) {
                        imageDispatcher = imageCache;
                    }
                } else {
                    imageDispatcher = imageCache;
                }

                SettingsHolder settingsHolder = new SettingsHolder(Apptimize.serviceLocator, PropertyFilter.getOverrideSetting(configurableProperties));
                ServerSyncer serverSyncer = new ServerSyncer(appKeyToUse, installationId, configFetcher, settingsHolder, configurableProperties, Apptimize.serviceLocator);

                // The last two arguments carry the options' explicit-enabling and third-party
                // export flags; the same explicit-enabling flag is also passed to the ViewTracker.
                DownloadManager downloadManager = new DownloadManager(
                    processState,
                    eventQueue,
                    userStore,
                    metricsStore,
                    attributeStore,
                    flagStore,
                    categorySource,
                    syncState,
                    Apptimize.runListener,
                    Apptimize.onExperimentsProcessedListeners,
                    ServiceFactory.create(context, Apptimize.serviceLocator),
                    appKeyToUse,
                    installationId,
                    anonymousUserId,
                    Apptimize.customAttributes,
                    Apptimize.overrideAttributes,
                    primaryDataStorage,
                    secondaryDataStorage,
                    imageDispatcher,
                    serverSyncer,
                    context.getApplicationContext(),
                    Apptimize.serviceLocator,
                    settingsHolder,
                    options.isExplicitEnablingRequired(),
                    options.isThirdPartyEventExportingEnabled());
                // Cleared right after being handed to the DownloadManager, so later reads of this
                // static see null.
                Apptimize.customAttributes = null;

                // The download manager is registered with the service locator before the engine is
                // created.
                Apptimize.serviceLocator.getRegistry().register(downloadManager);

                // The engine is told whether the device qualified as enabled above.
                Apptimize.engine = EngineFactory.create(configFetcher, downloadManager, configurableProperties, Apptimize.handler, Apptimize.featureFlags, Apptimize.eventListeners, settingsHolder, Apptimize.serviceLocator, enabled);

                CommandDispatcher commandDispatcher;
                // Only an enabled device gets a dispatcher. CommandDispatcher receives the network
                // monitor's value as read at this moment.
                if (enabled) {
                    String deviceName = DeviceChecks.getDeviceName(options, installationId);
                    String connectionMessage = String.format(messages[9], deviceName);
                    Logger.infoForced(Apptimize.TAG, connectionMessage);
                    Logger.debug(Apptimize.TAG, messages[8] + host);

                    DebugLogger.init(Apptimize.serviceLocator, context);

                    RealtimeConnection connection = new RealtimeConnection(host, new WebSocketFactory(), Apptimize.serviceLocator);
                    commandDispatcher = new CommandDispatcher(appKeyToUse, installationId, deviceName, connection, downloadManager, Apptimize.engine, Apptimize.serviceLocator, Apptimize.networkMonitor.get());

                    // This repeats the separate-process check so the dispatcher can report that
                    // status once it is connected.
                    if (DeviceChecks.hasSeparateProcessActivity(context) && !options.isMultiprocessModeEnabled()) {
                        commandDispatcher.sendStatus(messages[1]);
                    }

                    // A non-zero loopGuard discards the dispatcher just built, so the code below
                    // runs as if the device were not enabled.
                    if (loopGuard != 0) {
                        Logger.infoForced(Apptimize.TAG, messages[6]);
                        commandDispatcher = null;
                    }
                } else {
                    Logger.infoForced(Apptimize.TAG, messages[6]);
                    commandDispatcher = null;
                }

                // The instance may receive a null command dispatcher, and each later use of the
                // dispatcher is guarded by a null check.
                Apptimize.instance = new PropertyFilter(downloadManager, commandDispatcher, Apptimize.serviceLocator, context, appKeyToUse, primaryDataStorage, secondaryDataStorage, options, configurableProperties);

                // The run listener is attached to the dispatcher only if one exists, but the
                // download manager always gets it.
                if (Apptimize.runListener != null) {
                    if (commandDispatcher != null)
                        commandDispatcher.attach(Apptimize.runListener);

                    downloadManager.setRunListener(Apptimize.runListener);
                }

                Apptimize.viewTracker = new ViewTracker(
                        context.getClassLoader(),
                        Apptimize.lifecycleTracker,
                        commandDispatcher,
                        Apptimize.serviceLocator,
                        downloadManager,
                        activityDispatcher,
                        imageCache,
                        options.isExplicitEnablingRequired());

                // With a dispatcher, a sync is requested and an editor lifecycle listener is added
                // to the shared lifecycle tracker.
                if (commandDispatcher != null) {
                    commandDispatcher.requestSync();
                    Apptimize.lifecycleTracker.addListener(new EditorLifecycleListener(commandDispatcher));
                }

                initializationTimer.stop();

                // A session starts only when the feature flags enable visual changes or event
                // importing.
                if (Apptimize.featureFlags.isVisualChangesOrEventImportingEnabled()) {
                    Apptimize.startSession();
                }

                // The importer is always created, but its source is set only when the options
                // enable third-party event importing.
                Apptimize.importer = ThirdPartyImporter.create(context, Apptimize.instance);
                if (options.isThirdPartyEventImportingEnabled()) {
                    Apptimize.importer.setSource(Apptimize.featureFlags);
                }

                eventQueue.resume();

                // The app key in use is stored as a GLOBAL attribute after the queue resumes.
                downloadManager.setAttributeWithType(AttributeScope.GLOBAL, messages[0], appKeyToUse);
                Apptimize.userEventStore = new UserEventStore(Apptimize.serviceLocator, Apptimize.eventListeners);
            }
        } catch (SdkException e) {
            // Only SdkException is caught, so other runtime exceptions leave run(); the
            // synchronized block still releases the lock in either case.
            Log.e(Apptimize.TAG, messages[3], e);
        }
    }

    InitializationTask(
        String appKey,
        Context context,
        Properties configurableProperties,
        ApptimizeOptions options,
        ConfigHolder pairingInfo) {
        this.appKey = appKey;
        this.context = context;
        this.configurableProperties = configurableProperties;
        this.options = options;
        this.pairingInfo = pairingInfo;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Same five-mask XOR scheme as the other decoders, with this class's own masks.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialisation; run() indexes into this table for its log text, keys and
     * formats.
     */
    private static final String[] messages = {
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
            decode(""),
            decode("")
    };
}
