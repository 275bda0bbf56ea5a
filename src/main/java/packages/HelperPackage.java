/*
 * Supplies React Native with exactly one VersionUtils native module, created on the given context
 * every time and returned in an immutable one-element list.
 */
package packages;

import com.daltarex.VersionUtils;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the VersionUtils native module.
 */
public class HelperPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new VersionUtils(reactContext));
    }
}
