/*
 * A Runnable that performs SDK start-up at most once, with the whole run held under
 * Apptimize.lock. It returns early if the SDK has already started, attaches process sync in
 * multiprocess mode, creates the shared SdkCore if there is none, and stops if core.log returns
 * true or the process may not start. Otherwise it marks the SDK started. Between
 * serviceLocator.begin() and end() it then sets feature flags, loads and trims properties,
 * initializes and reports that start is done.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

final class SdkStartTask implements Runnable {
    final ApptimizeOptions options;
    final Context context;
    final String appKey;

    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        final String[] encoded = {"", "", "", "", ""};
        final String[] strs = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] data = encoded[i].toCharArray();
            for (int t = 0; t < data.length; t++) {
                int mask;
                switch (t % 5) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                data[t] = (char) (data[t] ^ mask);
            }
            strs[i] = new String(data).intern();
        }
        strings = strs;
    }

    SdkStartTask(ApptimizeOptions options, Context context, String appKey) {
        this.options = options;
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        // Holding the lock for the whole run stops two concurrent runs from both passing the
        // started check.
        synchronized (Apptimize.lock) {
            if (Apptimize.started) {
                Logger.debug(Apptimize.TAG, strings[3]);
                return;
            }

            if (options.isMultiprocessModeEnabled()) {
                ProcessSync.getInstance().attach(context);
            }
            // Computed once and reused both for creating the core and for the process check below.
            final boolean isMainProcess = DeviceChecks.isMainProcess(context);

            // An existing core is reused; a new one is created only when none has been set yet.
            if (Apptimize.core == null) {
                Apptimize.core = new SdkCore(context, Apptimize.serviceLocator,
                        options.isMultiprocessModeEnabled(), isMainProcess);
            }

            // When this returns true, start is abandoned before the log level and the started flag
            // are set, so a later run goes through these checks again.
            if (Apptimize.core.log(ApptimizeOptions.LogLevel.INFO, Apptimize.TAG, strings[1])) {
                return;
            }

            Logger.setMinLevel(options.getLogLevel());

            // In multiprocess mode, the saved process state is loaded first, and a non-main
            // process stops when Apptimize.state is not 0. Otherwise, only the main process may
            // continue.
            if (options.isMultiprocessModeEnabled()) {
                Apptimize.serviceLocator.getProcessState().load(context);
                if (Apptimize.state != 0 && !isMainProcess) {
                    Logger.warningForced(Apptimize.TAG, strings[4]);
                    return;
                }
            } else {
                if (!isMainProcess) {
                    Logger.warningForced(Apptimize.TAG, strings[4]);
                    return;
                }
            }

            Log.i(Apptimize.TAG, strings[0] + UserIdentity.describe());

            // Set before initialization, so even if a SdkException is thrown below, the SDK stays
            // marked as started and later runs return at the first check.
            Apptimize.started = true;

            // end() is in the finally block, so it runs after begin() whether initialization
            // succeeds or throws.
            Apptimize.serviceLocator.begin();
            try {
                FeatureFlags.setVisualChangesEnabled(options.isVisualChangesEnabled());
                FeatureFlags.setThirdPartyEventImportingEnabled(options.isThirdPartyEventImportingEnabled());

                if (Apptimize.core != null) {
                    Properties properties = Apptimize.loadProperties(context);
                    // Properties are validated and trimmed before they are applied and before they
                    // are passed to initialize.
                    PropertyFilter.validateAndTrimProperties(properties);
                    Apptimize.applyProperties(context.getApplicationContext(), properties);

                    Apptimize.initialize
                            (context
                                            .getApplicationContext(), appKey,
                                    DeviceChecks.createConfig(context), options, properties
                            );
                    // Reached only if initialize returns without throwing.
                    Apptimize.onStartDone(options, StartReason.INITIAL);
                }
            } catch (SdkException ex) {
                // SdkException is logged and not rethrown; other exceptions propagate after end()
                // runs.
                Log.e(Apptimize.TAG, strings[2], ex);
            } finally {
                Apptimize.serviceLocator.end();
            }
        }
    }
}
