package com.daltarex;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays the JS side: finds native modules by name through the app's own React instance. */
final class JsSide {

  @SuppressWarnings("unchecked")
  static <T> T module(String name) {
    ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
    return (T) app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(name);
  }

  /** A JS callback that records the first argument of each call. */
  static final class Answers implements Callback {
    final List<Object> values = new ArrayList<>();

    @Override
    public void invoke(Object... args) {
      values.add(args[0]);
    }

    Object last() {
      return values.isEmpty() ? null : values.get(values.size() - 1);
    }
  }
}
