// Stand-in for the WeChat library's native module (stubs/): there is no WeChat SDK here, so
// handleIntent only keeps the intent it was handed and makes up no reply.
package com.wechatlib;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class WeChatLibModule extends ReactContextBaseJavaModule {
  private static Intent handledIntent;

  public WeChatLibModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "WeChatLib";
  }

  public static void handleIntent(Intent intent) {
    handledIntent = intent;
  }

  public static Intent getHandledIntent() {
    return handledIntent;
  }
}
