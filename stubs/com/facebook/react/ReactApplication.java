// Stand-in for React Native's ReactApplication (stubs/): the app's tie to its React host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
