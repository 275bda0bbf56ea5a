package com.daltarex;

import java.io.File;

/** The host's part that Robolectric leaves out: Android sets the app's native library folder. */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
    super.onCreate();
  }
}
