/*
 * Exposes Bluetooth and location helpers to React Native JavaScript. Each method either reports a
 * state through a callback or opens a system screen or permission prompt. Results go back as
 * values passed to callback.invoke, never as return values, and a method sends no reply when its
 * callback is null. The permission list depends on the Android version: Android 12 (S) and later
 * use the scan, connect and advertise permissions, older versions use the legacy Bluetooth and
 * admin permissions, and both include the two location permissions. requestPermission and
 * checkPermission build that list the same way, so a change to one must be mirrored in the other.
 */
package com.daltarex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import permissions.PermissionUtils;

public class BleUtils extends ReactContextBaseJavaModule {

    public static final int REQUEST_GPS = 0;
    public static final String TAG = "BleUtils";
    /**
     * Assigned once in the constructor and used to reach the content resolver, the current
     * activity and startActivity.
     */
    private ReactApplicationContext reactContext;

    public BleUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this string, so renaming it breaks every caller.
        return "BleUtils";
    }

    @ReactMethod
    public void getSDK_INT(Callback callback) {
        if (callback != null) {
            int sdk = Build.VERSION.SDK_INT;
            Log.i(TAG, "getSDK_INT " + sdk);
            // The API level reaches JavaScript as a plain number, for example 31 on Android 12.
            callback.invoke(sdk);
        }
    }

    @ReactMethod
    public void enableBle() {
        Intent in = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starting an activity from a non-activity context requires NEW_TASK, or startActivity
        // throws. The call returns at once and does not report whether the user turned Bluetooth
        // on.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(in);
        Log.i(TAG, "enable Ble!");
    }

    @ReactMethod
    public void getGPSState(Callback callback, Callback errorCallback) {
        try {
            // Throws SettingNotFoundException when LOCATION_MODE is absent, and that message goes
            // to errorCallback instead of callback.
            int sensor = Settings.Secure.getInt(reactContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            String result = "";
            // Location off is reported as "Off"; every other mode is reported as "Open".
            if (sensor == Settings.Secure.LOCATION_MODE_OFF) {
                result = "Off";
            } else {
                result = "Open";
            }
            if (callback != null) {
                Log.i(TAG, "GPS State " + result);
                callback.invoke(result);
            }
        } catch (Settings.SettingNotFoundException e) {
            if (errorCallback != null) {
                Log.e(TAG, "Get gps error:" + e.getMessage());
                errorCallback.invoke(e.getMessage());
            }
        }
    }

    @ReactMethod
    public void requestPermission() {

        // Below Android 6.0 (M) permissions are granted at install time, so on those versions
        // nothing is requested and the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
            }
            Log.i(TAG, "Request Ble Permission ");
            // Passes the current activity, a message string, request code 100 and the chosen
            // permission array; no grant result is reported back to JavaScript from here.
            PermissionUtils.requestPermissions(reactContext.getCurrentActivity(), "App需要用到蓝牙权限，请允许", 100, permissions);
        }
    }

    @ReactMethod
    public void checkPermission(Callback allowCallback, Callback showRequestCallback) {
        String[] permissions;
        // Unlike requestPermission there is no Android 6.0 guard here, so on older versions the
        // legacy list is still checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }

        if (!PermissionUtils.hasPermissions(reactContext, permissions)) {
            if (allowCallback != null) {
                Log.i(TAG, "Ble Permission Denied ");
                allowCallback.invoke("Denied");
            }
        } else {
            if (allowCallback != null) {
                Log.i(TAG, "Ble Permission Granted ");
                allowCallback.invoke("Granted");
            }
        }
    }

    @ReactMethod
    public void enableGPS() {
        // Opens the system location settings screen with NEW_TASK for the same reason as
        // enableBle; below Android 6.0 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "Start activity enable GPS");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        }
    }

}
