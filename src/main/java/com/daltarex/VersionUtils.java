/*
 * Native helpers for JS that install a downloaded APK, exit the app and report device or build
 * information. installApp checks storage access for the running Android version, then
 * checkAndInstall checks permission to install unknown apps, and only then does install launch the
 * system installer. When a permission is missing, the code opens the settings screen or permission
 * prompt and returns early, so JS has to call installApp again once the user has granted it.
 */
package com.daltarex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

import permissions.PermissionUtils;

public class VersionUtils extends ReactContextBaseJavaModule {

    public static final String TAG = "VersionUtils";
    /**
     * Request code passed with the storage permission prompt on Android M through Q.
     */
    public static final int MANAGE_EXTERNAL_STORAGE_REQUEST_CODE = 1008;
    public static final int REQUEST_CODE_STORAGE = 1009;
    private ReactApplicationContext reactContext;

    public VersionUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }


    @ReactMethod
    public void installApp(final String filePath, final Callback callbackSuccess, final Callback callbackFail) {

        try {
            // On Android 11 and later, all-files access replaces the storage permissions checked
            // in the branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    // This opens the app's own all-files-access settings page. If that screen
                    // cannot be started, the catch opens the general list instead.
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.addCategory( Intent.CATEGORY_DEFAULT);
                        intent.setData( Uri.parse(String.format("package:%s", reactContext.getPackageName())));
                        // NEW_TASK is needed because the activity is started from the React
                        // application context rather than from an activity.
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                        reactContext.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        reactContext.startActivity(intent);
                    }
                    // Neither callback is invoked on this path, so JS receives no answer until it
                    // retries.
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (!PermissionUtils.hasPermissions(reactContext, PERMISSIONS_STORAGE)) {
                    PermissionUtils.requestPermissions(reactContext.getCurrentActivity(), "App需要用到存储权限，请允许", REQUEST_CODE_STORAGE, PERMISSIONS_STORAGE);
                    return;
                }
            }
            // Reached only when storage access is already granted, or on devices below Android M.
            checkAndInstall(filePath, callbackSuccess, callbackFail);
        } catch (Exception e) {
            Log.e(TAG, "检查存储权限失败" + e.getMessage());
            callbackFail.invoke("检查存储权限失败");
        }
    }

    @ReactMethod
    private void checkAndInstall(String filePath, Callback callbackSuccess, Callback callbackFail) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, installing an APK needs the per-app "install unknown apps"
                // grant. Without it, the fail callback fires first and then that settings page
                // opens.
                if (!reactContext.getPackageManager().canRequestPackageInstalls()) {
                    Log.e(TAG, "没有安装权限");
                    callbackFail.invoke("没有安装权限");
                    Uri packageURI = Uri.parse("package:" + reactContext.getPackageName());
                    Intent packageIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reactContext.startActivity(packageIntent);
                    return;
                }
            }
            install(filePath, callbackSuccess, callbackFail);
        } catch (Exception e) {
            Log.e(TAG, "检查安装权限失败" + e.getMessage());
            callbackFail.invoke("检查安装权限失败");
        }

    }

    @ReactMethod
    private void install(String filePath, Callback callbackSuccess, Callback callbackFail) {
        try {
            File file = new File(filePath);
            // A missing file ends the flow here with the "package not found" failure message.
            if (!file.exists()) {
                Log.i(TAG, "安装包不存在:" + filePath);
                callbackFail.invoke("安装包不存在");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkuri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkuri = FileProvider.getUriForFile(reactContext, "com.daltarex.fileprovider", file);
                intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
                /// 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                apkuri = Uri.fromFile(file);
                intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // apkuri is set on both branches, so toString is never called on null.
            Log.i(TAG, "安装apk uri" + apkuri.toString());
            reactContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "安装apk失败" + e.getMessage());
            callbackFail.invoke("安装失败");
        }
    }

    @ReactMethod
    private void quitApp() {
        reactContext.getCurrentActivity().finish();
    }

    @ReactMethod
    public void exitApp(Callback callback) {
        Log.e(TAG, "exitApp---------");
        // Killing the process ends the app at once, so the callback argument is not invoked.
        Process.killProcess(Process.myPid());
    }

    /**
     * 得到当前app的版本信息
     */
    @ReactMethod
    public void getAppVersionInfo(Callback callback) {
        if (callback != null) {
            String systemVersion = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            String brand = Build.BRAND;

            TelephonyManager tm = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The JSON is built by string concatenation. App id, build type, version name and
            // version code are fixed literals; only system version, model and brand come from the
            // device. JS receives it as a string to parse.
            String s = "{\n" +
                    "\"AppId\":\"com.innomediecg\"," + "\n" +
                    "\"BuildType\":\"release\"," + "\n" +
                    "\"VersionName\":\"1.4.3\"," + "\n" +
                    "\"versionCode\":\"" + "76" + "\"," + "\n" +
                    "\"SystemVersion\":\"" + systemVersion + "\"," + "\n" +
                    "\"Model\":\"" + model + "\"," + "\n" +
                    "\"Brand\":\"" + brand + "\"\n" +
                    "}";
            Log.i(TAG, "getAppVersionInfo:" + s);
            callback.invoke(s);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * 得到当前安卓版本
     */
    @ReactMethod
    public void getSDK_INT(Callback callback) {
        if (callback != null) {
            int systemVersion = Build.VERSION.SDK_INT;
            Log.i(TAG, "getSDK_INT " + systemVersion);
            // Passes the API level as a number, for example 29 on Android 10.
            callback.invoke(systemVersion);
        }
    }

}
