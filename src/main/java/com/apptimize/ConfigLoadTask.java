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
    final ParseContext parseContext;
    final AtomicBoolean callbackRan;

    ConfigLoadTask(String hash, ConfigFetcher configFetcher, Context context, ParseContext parseContext, AtomicBoolean callbackRan) {
        this.hash = hash;
        this.configFetcher = configFetcher;
        this.context = context;
        this.parseContext = parseContext;
        this.callbackRan = callbackRan;
    }

    @Override
    public void run() {
        configFetcher.fetchConfigByHash(DeviceChecks.getStoredValue(context, parseContext), hash, new ResponseHandler<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject config, HttpURLConnection connection) {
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
