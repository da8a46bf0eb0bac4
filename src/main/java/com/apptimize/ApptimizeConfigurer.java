/*
 * Defers configuration: when run, it submits a ConfigureTask built from this object, which carries
 * the properties and context, to the shared executor from the service locator.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class ApptimizeConfigurer implements Runnable
{
    final Properties configurableProperties;
    final Context context;
    
    ApptimizeConfigurer(final Properties configurableProperties, final Context context) {
        this.configurableProperties = configurableProperties;
        this.context = context;
    }
    
    @Override
    public void run() {
        Apptimize.serviceLocator.getExecutor().submit(new ConfigureTask(this));
    }
}
