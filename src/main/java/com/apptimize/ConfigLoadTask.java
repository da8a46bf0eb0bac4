/*
 * On run, fetches the config for the stored hash. The value DeviceChecks reads from the context
 * and service locator is passed as the first argument. callbackRan is set to true only on success;
 * start, finish and failure do nothing. The flag is shared with whoever made the task, which can
 * therefore see whether the config arrived.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Asks the server for the config of the paired hash; marks the callback as run when the config is served.
 */
final class ConfigLoadTask implements Runnable {
    final String hash;
    final ConfigFetcher configFetcher;
    final Context context;
    final ServiceLocator serviceLocator;
    /**
     * An AtomicBoolean, so a value set on the response thread is seen by other threads.
     */
    final AtomicBoolean callbackRan;

    ConfigLoadTask(String hash, ConfigFetcher configFetcher, Context context, ServiceLocator serviceLocator, AtomicBoolean callbackRan) {
        this.hash = hash;
        this.configFetcher = configFetcher;
        this.context = context;
        this.serviceLocator = serviceLocator;
        this.callbackRan = callbackRan;
    }

    @Override
    public void run() {
        configFetcher.fetchConfigByHash(DeviceChecks.getStoredValue(context, serviceLocator), hash, new ResponseHandler<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject config, HttpURLConnection connection) {
                // Neither the config nor the connection is used; only the flag records the
                // success.
                callbackRan.set(true);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
