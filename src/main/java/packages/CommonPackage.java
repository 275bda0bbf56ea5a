/*
 * Supplies React Native with a single ConvertUtils native module, made fresh from the given
 * context on every createNativeModules call and returned in an immutable list.
 */
package packages;

import com.daltarex.ConvertUtils;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the ConvertUtils native module.
 */
public class CommonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new ConvertUtils(reactContext));
    }
}
