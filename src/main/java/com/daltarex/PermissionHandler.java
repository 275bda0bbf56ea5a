/*
 * Exposes one JS-callable method that forwards a permission request to the current screen. If that
 * screen is a MainActivity, the request starts with its Bluetooth permission flow. Nothing is
 * reported back to JS.
 */
package com.daltarex;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PermissionHandler extends ReactContextBaseJavaModule {

    public static final String TAG = "PermissionHandler";
    private ReactApplicationContext reactContext;
    private Activity mActivity;
    public PermissionHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    private void bindActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "PermissionHandler";
    }

    @ReactMethod
    public void requestPermission() {
        // The chain of requests starts from MainActivity's Bluetooth request.
        bindActivity(getCurrentActivity());
        // If no activity is current or it is another type, the instanceof check fails and the
        // request is silently dropped.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).requestBlePermissions();
        }
    }
}
