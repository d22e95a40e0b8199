/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.peldera.basketball.master;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
