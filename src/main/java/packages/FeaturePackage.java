/*
 * Gives React Native a single FileUtils native module, built on the given context and returned in
 * an immutable one-element list each time.
 */
package packages;

import com.daltarex.FileUtils;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the FileUtils native module.
 */
public class FeaturePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new FileUtils(reactContext));
    }
}
