/*
 * Supplies React Native with one WindowTools native module, created from the given context on each
 * createNativeModules call and returned as an immutable list.
 */
package packages;

import com.daltarex.WindowTools;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the WindowTools native module.
 */
public class ExtraPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new WindowTools(reactContext));
    }
}
