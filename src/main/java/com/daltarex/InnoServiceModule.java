/*
 * Exposes InnoService to React Native JavaScript as a bridge module whose two methods start and
 * stop the service, each through an explicit intent built from the application context.
 */
package com.daltarex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class InnoServiceModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;
    public final static String TAG = "InnoService";

    public InnoServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // TAG doubles as the module name JavaScript looks up, so renaming TAG renames the module
        // too.
        return TAG;
    }

    @ReactMethod
    public void startService() {

        Context context = reactContext.getApplicationContext();
        Intent intent = new Intent(context, InnoService.class);

        context.startService(intent);

        Log.i(TAG, "startService------");
    }

    @ReactMethod
    public void stopService() {

        Context context = reactContext.getApplicationContext();
        Intent intent = new Intent(context, InnoService.class);
        // The intent only has to name the same service class as the one passed to startService for
        // the running service to be stopped.
        context.stopService(intent);

        Log.i(TAG, "stopService------");
    }
}
