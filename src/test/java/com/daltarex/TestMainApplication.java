package com.daltarex;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The host's part that Robolectric leaves out: Android sets the app's native library folder and
 * always has a primary external storage.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
    ShadowEnvironment.addExternalDir("emulated");
    super.onCreate();
  }
}
