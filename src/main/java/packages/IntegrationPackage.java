/*
 * Gives React Native one Decompress native module, built on the supplied application context on
 * each createNativeModules call and wrapped in an immutable single-element list.
 */
package packages;

import com.daltarex.Decompress;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the Decompress native module.
 */
public class IntegrationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new Decompress(reactContext));
    }
}
