/*
 * Robolectric tests that drive the app's permission and install flows through the native modules
 * the JS side would call, fetched with JsSide.module, and check what each flow asks Android for.
 * They set permissions, app-op modes and install rights on the shadows, then feed activity results
 * back to walk each chain step by step. Callback values are collected in one shared Answers object
 * and compared in order.
 */
package com.daltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

  /**
   * Kept in the order the requests are expected to list them, because the list comparisons below
   * check order as well as content.
   */
  private static final String[] BLE = {
      "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_SCAN",
      "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.ACCESS_FINE_LOCATION"};
  private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
  private static final int DENIED = PackageManager.PERMISSION_DENIED;

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * setup() takes the activity through create to resumed; JUnit makes a new test instance per
   * method, so every test starts with its own activity and answers.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final JsSide.Answers answers = new JsSide.Answers();

  @Test
  public void requestPermissionRunsMainActivitysChain() {
    // All-files access is refused up front so that the chain cannot skip its settings step after
    // the Bluetooth grant.
    allFilesAccess(AppOpsManager.MODE_ERRORED);
    ShadowActivity shadow = shadowOf(activity);
    JsSide.<PermissionHandler>module("PermissionHandler").requestPermission();
    PermissionsRequest ble = shadow.getLastRequestedPermission();
    assertEquals(20, ble.requestCode);
    assertEquals(Arrays.asList(BLE), Arrays.asList(ble.requestedPermissions));

    activity.onRequestPermissionsResult(20, BLE, new int[] {DENIED, DENIED, DENIED, DENIED, DENIED});
    // A fresh request object shows that denial made the activity ask again under code 20, not that
    // the first request was merely left in place.
    assertNotSame(ble, shadow.getLastRequestedPermission());
    assertEquals(20, shadow.getLastRequestedPermission().requestCode);

    // The result array alone changes nothing in the shadow, so the permissions are granted first
    // to make later checks see them as held.
    shadowOf(app).grantPermissions(BLE);
    activity.onRequestPermissionsResult(20, BLE, new int[] {GRANTED, GRANTED, GRANTED, GRANTED, GRANTED});
    ShadowActivity.IntentForResult allFiles = shadow.getNextStartedActivityForResult();
    assertEquals(25, allFiles.requestCode);
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());

    shadowOf(app).grantPermissions("android.permission.INTERNET");
    shadowOf(app).denyPermissions("android.permission.CAMERA");
    // Cancelling the settings screen must still go on: with INTERNET granted and CAMERA denied,
    // the next request (code 23) asks for CAMERA alone.
    shadow.receiveResult(allFiles.intent, Activity.RESULT_CANCELED, null);
    assertEquals(23, shadow.getLastRequestedPermission().requestCode);
    assertEquals(List.of("android.permission.CAMERA"), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
  }

  @Test
  public void bleUtilsChecksAndRequestsTheBluetoothPermissions() {
    BleUtils ble = JsSide.module("BleUtils");
    // The second argument is passed as null; across the two calls the test expects one callback
    // value each, "Denied" before the grant and "Granted" after.
    ble.checkPermission(answers, null);
    shadowOf(app).grantPermissions(BLE);
    ble.checkPermission(answers, null);
    assertEquals(List.of("Denied", "Granted"), answers.values);
    ble.requestPermission();
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(100, request.requestCode);
    assertEquals(Arrays.asList(BLE), Arrays.asList(request.requestedPermissions));
  }

  @Test
  public void installAppAsksForAccessThenOpensTheInstaller() throws Exception {
    VersionUtils version = JsSide.module("VersionUtils");
    // The file lives in the app's external files folder, which needs the external storage that the
    // test application registers.
    File apk = new File(app.getExternalFilesDir(null), "app.apk");
    assertTrue(apk.createNewFile());

    allFilesAccess(AppOpsManager.MODE_ERRORED);
    version.installApp(apk.getPath(), answers, answers);
    Intent allFiles = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.getAction());
    assertEquals("package:com.daltarex", allFiles.getDataString());

    allFilesAccess(AppOpsManager.MODE_ALLOWED);
    version.installApp(apk.getPath(), answers, answers);
    // With all-files access allowed, install rights are still missing, so the unknown-sources
    // screen is expected next.
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());

    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    version.installApp(apk.getPath(), answers, answers);
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The installer must receive a content URI under the app's FileProvider authority rather than
    // a plain file path.
    assertTrue(install.getDataString().startsWith("content://com.daltarex.fileprovider/"));

    version.installApp(apk.getPath() + ".missing", answers, answers);
    // Each getNextStartedActivity call takes one queued intent, so null here means the missing
    // file started nothing.
    assertNull(shadowOf(app).getNextStartedActivity());
    // Across the four calls the test expects exactly these two messages, in this order.
    assertEquals(List.of("没有安装权限", "安装包不存在"), answers.values);
  }

  /**
   * Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package; per the assertions,
   * MODE_ERRORED makes the flows treat all-files access as missing and MODE_ALLOWED as held.
   */
  private void allFilesAccess(int mode) {
    shadowOf(app.getSystemService(AppOpsManager.class))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
  }
}
