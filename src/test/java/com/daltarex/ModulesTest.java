/*
 * Robolectric tests that call each small native module through its JS name, as the JS side would,
 * and check its answers on the recording callbacks or the intents, services and process state it
 * changes.
 */
package com.daltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.wechatlib.WeChatLibModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowApplication shadowApp = shadowOf(app);
  private final JsSide.Answers answers = new JsSide.Answers();
  private final JsSide.Answers errors = new JsSide.Answers();

  @Test
  public void bleUtilsAnswersSdkAndGpsStateAndOpensSettings() {
    BleUtils ble = JsSide.module("BleUtils");
    ble.getSDK_INT(answers);
    ble.enableBle();
    // A settings screen opened by a module must carry FLAG_ACTIVITY_NEW_TASK, which assertNewTask
    // checks along with the action.
    assertNewTask(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowApp.getNextStartedActivity());
    // LOCATION_MODE goes through three cases: null ends in the single error callback, 0 answers
    // Off and 3 answers Open, after the getSDK_INT answer of 35.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_MODE, null);
    ble.getGPSState(answers, errors);
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    ble.getGPSState(answers, errors);
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
    ble.getGPSState(answers, errors);
    assertEquals(List.of(35, "Off", "Open"), answers.values);
    assertEquals(1, errors.values.size());
    ble.enableGPS();
    assertNewTask(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowApp.getNextStartedActivity());
  }

  @Test
  public void fileUtilsAnswersTheAppsFileDirs() {
    FileUtils files = JsSide.module("FileUtils");
    files.getAppExternalFilesDir(answers);
    files.getAppInternalFilesDir(answers);
    // The expected values are the absolute paths of the external and internal files directories,
    // in call order.
    assertEquals(List.of(app.getExternalFilesDir(null).getAbsolutePath(), app.getFilesDir().getAbsolutePath()),
        answers.values);
  }

  @Test
  public void innoServiceModuleStartsAndStopsInnoService() {
    InnoServiceModule module = JsSide.module("InnoService");
    ComponentName service = new ComponentName(app, InnoService.class);
    module.startService();
    assertEquals(service, shadowApp.getNextStartedService().getComponent());
    module.stopService();
    // Stopping is checked against the same component, so both calls must target InnoService.
    assertEquals(service, shadowApp.getNextStoppedService().getComponent());
  }

  @Test
  public void versionUtilsAnswersVersionInfoAndExits() throws Exception {
    VersionUtils version = JsSide.module("VersionUtils");
    version.getAppVersionInfo(answers);
    // The version info arrives as one JSON string; AppId and VersionName are fixed build values,
    // while Model and Brand mirror Build.
    JSONObject info = new JSONObject((String) answers.values.get(0));
    assertEquals("com.innomediecg", info.getString("AppId"));
    assertEquals("1.4.3", info.getString("VersionName"));
    assertEquals(Build.MODEL, info.getString("Model"));
    assertEquals(Build.BRAND, info.getString("Brand"));
    version.getSDK_INT(answers);
    assertEquals(35, answers.last());
    // exitApp takes a null argument and ends the process, which ShadowProcess records instead of
    // killing the test run.
    version.exitApp(null);
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  @Config(qualifiers = "w400dp-h800dp-xxhdpi")
  public void windowToolsAnswersPhysicalSizeAndPixelsPerMillimetre() {
    WindowTools window = JsSide.module("WindowTools");
    window.getWindowWidth(answers);
    window.getWindowHeight(answers);
    window.getPPM(answers);
    window.getPPMOfPrinter(answers);
    assertEquals(List.of(1200, 2400, 480 / 25.4f, 96 / 25.4f), answers.values);
  }

  @Test
  @Config(qualifiers = "w800dp-h400dp-xxhdpi")
  public void windowToolsAnswersTheSameOnADeviceThatIsLandscapeByNature() {
    WindowTools window = JsSide.module("WindowTools");
    window.getWindowWidth(answers);
    window.getWindowHeight(answers);
    window.getPPM(answers);
    assertEquals(List.of(1200, 2400, 480 / 25.4f), answers.values);
  }

  @Test
  public void wxEntryActivityHandsItsIntentToWeChatAndFinishes() {
    Intent intent = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1);
    WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    // The activity hands over its own Intent object, not a copy, and then finishes.
    assertSame(activity.getIntent(), WeChatLibModule.getHandledIntent());
    assertEquals(1, WeChatLibModule.getHandledIntent().getIntExtra("_wxapi_command_type", 0));
    assertTrue(activity.isFinishing());
  }

  private static void assertNewTask(String action, Intent started) {
    assertEquals(action, started.getAction());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
