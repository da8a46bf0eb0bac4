package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

/**
 * A short host app: it sets the SDK up when it is created, as an app would.
 */
public class ExampleApp extends Application {
    static final String APP_KEY = "example-app-key";
    static final String USER_ID = "example-user";

    @Override
    public void onCreate() {
        super.onCreate();
        // The pairing information is read by the SDK itself at its start, so the app hands none.
        Apptimize.setup(this, APP_KEY, null, USER_ID, new ApptimizeOptions());
    }
}
