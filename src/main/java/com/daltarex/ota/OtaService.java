/*
 * Exposes an OTA update call to React Native JavaScript. It validates the device ID and package
 * path and confirms the file exists, then passes the request and callback to the current
 * Activity's beginUpdate. Validation failures go back through the callback as message strings, and
 * thrown exceptions become bridge exceptions.
 */
package com.daltarex.ota;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.daltarex.MainActivity;

import java.io.File;

public class OtaService extends ReactContextBaseJavaModule {

    /**
     * TAG is both the log tag and the name getName returns, so JavaScript sees this module under
     * the class's simple name.
     */
    public static final String TAG = OtaService.class.getSimpleName();
    private ReactApplicationContext reactContext;

    public OtaService(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * react端可以调用该方法进行升级
     *
     * @param deviceId 要升级的设备ID
     * @param filePath 要安装升级包的存放路径
     */
    @ReactMethod
    public void update(String key, String deviceId, String filePath, Callback callback) {
        // Checks run as device ID, then path, then file existence; the first failure invokes the
        // callback once and returns, and a null callback makes failures silent.
        try {
            if (TextUtils.isEmpty(deviceId)) {
                if (callback != null) callback.invoke("设备ID不能为空");
                return;
            }
            if (TextUtils.isEmpty(filePath)) {
                if (callback != null) callback.invoke("安装文件路径不能为空");
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                if (callback != null) callback.invoke("安装文件不存在！");
                return;
            }

            // 获取当前的Activity并进行升级。
            Activity currentActivity = getCurrentActivity();
            Log.i(TAG, "OtaService currentActivity " + currentActivity);
            // The cast assumes the current Activity is MainActivity; any other Activity throws
            // ClassCastException, which the catch below rethrows.
            if (currentActivity != null) {
                ((MainActivity) currentActivity).beginUpdate(key, deviceId, filePath, callback);
            } else {
                if (callback != null) callback.invoke("无法打开升级对话框");
            }
        } catch (Exception e) {
            // Exceptions surface as a bridge exception carrying the original message rather than
            // reaching the callback.
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity : " + e.getMessage());
        }
    }
}
