// Stand-in for React Native's ReactActivityDelegate (stubs/): makes the root view, starts the main
// component in it and makes the activity the React context's current one while it is resumed.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    ReactRootView rootView = new ReactRootView(getPlainContext());
    rootView.setIsFabric(isFabricEnabled());
    return rootView;
  }

  protected boolean isFabricEnabled() {
    return false;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected Context getPlainContext() {
    return activity;
  }

  private ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
    activity.setContentView(rootView);
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  protected void onPause() {
    getReactInstanceManager().onHostPause(activity);
  }
}
