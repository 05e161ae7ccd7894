/*
 * Application subclass that passes its creation to one shared SyncInit instance after the
 * platform's own setup.
 */
package com.amazon.device.sync;

import android.app.Application;

public class SyncApplication extends Application {

    private static final SyncInit SYNC_INIT = new SyncInit();

    @Override
    public void onCreate() {
        super.onCreate();
        SYNC_INIT.onCreate(this);
    }
}
