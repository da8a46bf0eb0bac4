/*
 * Holds true while the device has no connected active network. The value is computed once at
 * construction and again on each connectivity broadcast, and each broadcast also turns the command
 * dispatcher off or on to match.
 */
package com.apptimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

// Knows whether the device is offline (get() answers true then); connectivity broadcasts keep it current.
class NetworkMonitor extends AtomicBoolean implements OfflineCheck {
    private final Context context;

    NetworkMonitor(Context context, Handler handler, ServiceLocator config) {
        this.context = context;
        // The value is computed before the receiver is registered, so get() is valid from the
        // start.
        update();
        // Passing the handler makes onReceive run on that handler's thread.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
                // With no dispatcher yet (a null reference, or one that was cleared), only the
                // flag is updated.
                CommandDispatcher dispatcher = Apptimize.dispatcherRef == null ? null : Apptimize.dispatcherRef.get();
                if (dispatcher != null) {
                    dispatcher.setDisabled(get());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }

    private void update() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        set(info == null || !info.isConnected());
    }

    boolean isOffline() {
        return get();
    }
}
