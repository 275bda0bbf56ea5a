// Stand-in for the WeChat library's ReactPackage (stubs/): it registers WeChatLibModule.
package com.wechatlib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class WeChatLibPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new WeChatLibModule(reactContext));
  }
}
