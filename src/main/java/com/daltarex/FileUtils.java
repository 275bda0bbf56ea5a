/*
 * Gives JavaScript the absolute paths of the app's private file folders through callbacks; a null
 * callback gets no reply.
 */
package com.daltarex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class FileUtils extends ReactContextBaseJavaModule {

    public static final String TAG = "FileUtils";
    private ReactApplicationContext reactContext;

    public FileUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getAppExternalFilesDir(Callback callback) {
        // getExternalFilesDir(null) returns null when external storage is unavailable, so callers
        // may receive either the external or the internal path.
        File rn_dir = reactContext.getApplicationContext().getExternalFilesDir(null);
        if (rn_dir == null) {
            rn_dir = reactContext.getApplicationContext().getFilesDir();
        }
        if (callback != null) {
            callback.invoke(rn_dir.getAbsolutePath());
        }
    }


    @ReactMethod
    public void getAppInternalFilesDir(Callback callback) {
        File rn_dir = reactContext.getApplicationContext().getFilesDir();
        if (callback != null) {
            callback.invoke(rn_dir.getAbsolutePath());
        }
    }
}
