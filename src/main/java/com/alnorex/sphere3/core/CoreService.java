/*
 * Bound service whose one binder returns the service object itself, so a same-process client casts
 * the IBinder to LocalBinder and calls the service directly.
 */
package com.alnorex.sphere3.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's local service; clients in this process bind to it and reach it through LocalBinder.
 */
public class CoreService extends Service {

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public CoreService service() {
            return CoreService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
