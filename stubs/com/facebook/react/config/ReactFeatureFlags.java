// Stand-in for React Native's ReactFeatureFlags (stubs/): the flags the app sets.
package com.facebook.react.config;

public class ReactFeatureFlags {
  public static boolean useTurboModules = false;
}
