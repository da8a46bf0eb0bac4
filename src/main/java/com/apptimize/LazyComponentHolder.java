/*
 * Builds a StorageComponent from the stored context, database type and executor on the first call
 * to get(), then returns that same instance on every later call.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class LazyComponentHolder implements ComponentHolder {
    final DbType dbType;
    final Context context;
    final ThreadPoolExecutor executor;
    private StorageComponent component;

    LazyComponentHolder(Context context, DbType dbType, ThreadPoolExecutor executor) {
        this.context = context;
        this.dbType = dbType;
        this.executor = executor;
    }

    @Override
    public StorageComponent get() {
        if (component == null) {
            component = new StorageComponent(context, dbType, executor);
        }

        return component;
    }
}
