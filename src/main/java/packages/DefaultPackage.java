/*
 * Gives React Native exactly one native module, a new BleUtils built on the supplied context,
 * wrapped in an immutable single-element list on each call.
 */
package packages;

import com.daltarex.BleUtils;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the BleUtils native module.
 */
public class DefaultPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new BleUtils(reactContext));
    }
}
