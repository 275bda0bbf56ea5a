// Stand-in for React Native's ReactRootView (stubs/): the view the main component runs in; it
// keeps what it was started with, as there is no JS engine to render it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private boolean isFabric;
  private String jsModuleName;
  private Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
    this.isFabric = isFabric;
  }

  public boolean isFabric() {
    return isFabric;
  }

  public void startReactApplication(
      ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    jsModuleName = moduleName;
    appProperties = initialProperties;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public Bundle getAppProperties() {
    return appProperties;
  }
}
