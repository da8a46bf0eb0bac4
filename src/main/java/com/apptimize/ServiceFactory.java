/*
 * create always returns a DeviceLookup bound to the application context. fetch rebuilds the values
 * from the package name, the OS SDK level and the app's version name, stores them and returns a
 * copy. getValue and contains answer from the last fetch, so both see nothing until fetch has run.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the lookup of the attributes the host app and device supply.
 */
final class ServiceFactory {
    private ServiceFactory() {
    }

    static Lookup create(Context context, ServiceLocator serviceLocator) {
        // The application context is held rather than the given one, so the lookup keeps no
        // reference to a shorter-lived context.
        return new DeviceLookup(context.getApplicationContext());
    }

    private static final class DeviceLookup implements Lookup {
        private final Context context;
        private Map<String, Object> values = new HashMap<>();

        DeviceLookup(Context context) {
            this.context = context;
        }

        @Override
        public synchronized Map<String, Object> fetch() {
            Map<String, Object> fresh = new HashMap<>();
            fresh.put("packageName", context.getPackageName());
            fresh.put("osVersion", Build.VERSION.SDK_INT);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                fresh.put("appVersion", info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(DownloadManager.TAG, e.toString());
            }
            // The map is replaced as a whole under the lock, so readers never see a half-filled
            // set. Returning a copy keeps callers from changing the stored values.
            values = fresh;
            return new HashMap<>(fresh);
        }

        @Override
        public synchronized Object getValue(String name) {
            return values.get(name);
        }

        @Override
        public synchronized boolean contains(String name) {
            return values.containsKey(name);
        }
    }
}
