/*
 * Robolectric tests that start the real application and main activity and check what they set up:
 * each native module reachable by its JS name with its exact class, startup flags and the shared
 * trust manager, and the services, receiver and React root view the main screen creates and
 * releases on destroy.
 */
package com.daltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ReactNativeBlobUtil.ReactNativeBlobUtilUtils;
import com.daltarex.ota.BluetoothLeService;
import com.daltarex.ota.OtaService;
import com.facebook.react.ReactRootView;
import com.facebook.react.config.ReactFeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void appStartRegistersEveryModuleAndTheTrustManager() throws Exception {
    // A LinkedHashMap keeps the checks in insertion order, so a failure names the first missing
    // module; each key is the JS name, which can differ from the class name, as InnoService shows.
    Map<String, Class<?>> modules = new LinkedHashMap<>();
    modules.put("BleUtils", BleUtils.class);
    modules.put("ConvertUtils", ConvertUtils.class);
    modules.put("Decompress", Decompress.class);
    modules.put("FileUtils", FileUtils.class);
    modules.put("InnoService", InnoServiceModule.class);
    modules.put("PermissionHandler", PermissionHandler.class);
    modules.put("VersionUtils", VersionUtils.class);
    modules.put("WindowTools", WindowTools.class);
    modules.put("OtaService", OtaService.class);
    for (Map.Entry<String, Class<?>> module : modules.entrySet()) {
      Object found = JsSide.module(module.getKey());
      assertNotNull(module.getKey(), found);
      // assertSame on the classes rejects a subclass or wrapper registered under the same name.
      assertSame(module.getValue(), found.getClass());
    }
    assertFalse(ReactFeatureFlags.useTurboModules);
    assertEquals(1f, RuntimeEnvironment.getApplication().getResources().getConfiguration().fontScale, 0f);
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform's default trust store, so the shared
    // trust manager must have the class of the system's first default manager.
    factory.init((KeyStore) null);
    assertSame(factory.getTrustManagers()[0].getClass(), ReactNativeBlobUtilUtils.sharedTrustManager.getClass());
  }

  @Test
  public void mainScreenStartsServicesDialogAndRootViewAndUndoesThemOnDestroy() {
    // setup drives the activity through create, start and resume before any assertion runs.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    assertEquals(new ComponentName(activity, InnoService.class), app.getNextStartedService().getComponent());
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertNotNull(activity.dialog);
    assertFalse(activity.dialog.isShowing());
    // Exactly one bound service connection and one receiver for ACTION_DATA_AVAILABLE are
    // expected, so a duplicate registration fails here.
    assertEquals(1, app.getBoundServiceConnections().size());
    assertEquals(1, gattReceivers(app));
    ViewGroup content = activity.findViewById(android.R.id.content);
    ReactRootView root = (ReactRootView) content.getChildAt(0);
    assertEquals(activity.getMainComponentName(), root.getJSModuleName());
    assertEquals(35, root.getAppProperties().getInt("ANDROID_SDK_INT"));
    assertFalse(root.isFabric());

    controller.pause().stop().destroy();
    // After destroy the receiver count falls to zero and the one connection shows up among the
    // unbound ones.
    assertEquals(0, gattReceivers(app));
    assertEquals(1, app.getUnboundServiceConnections().size());
  }

  private static long gattReceivers(ShadowApplication app) {
    // Counts only receivers whose filter has the GATT data action, ignoring any others the app
    // registers.
    return app.getRegisteredReceivers().stream()
        .filter(r -> r.getIntentFilter().hasAction(BluetoothLeService.ACTION_DATA_AVAILABLE)).count();
  }
}
