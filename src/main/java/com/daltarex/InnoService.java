package com.daltarex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Background service that the app starts at launch and that JS starts and stops through
 * InnoServiceModule. It is sticky, so Android restarts it after killing it.
 */
public class InnoService extends Service {

    public static final String TAG = "InnoService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand------");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
