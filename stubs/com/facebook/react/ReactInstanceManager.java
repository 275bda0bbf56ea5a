// Stand-in for React Native's ReactInstanceManager (stubs/): makes the React context and every
// package's native modules, and follows the activity's lifecycle. There is no JS engine here.
// As React Native's bridge does, it refuses a module with two @ReactMethods of one name: JS calls
// them by name alone.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        Set<String> methodNames = new HashSet<>();
        for (Method method : module.getClass().getDeclaredMethods()) {
          if (method.isAnnotationPresent(ReactMethod.class) && !methodNames.add(method.getName())) {
            throw new IllegalArgumentException(
                "Java Module " + module.getName() + " method name already registered: " + method.getName());
          }
        }
        reactContext.addNativeModule(module);
      }
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  public void onHostResume(Activity activity) {
    reactContext.setCurrentActivity(activity);
  }

  public void onHostPause(Activity activity) {
    if (reactContext.getCurrentActivity() == activity) {
      reactContext.setCurrentActivity(null);
    }
  }
}
