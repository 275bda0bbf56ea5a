/*
 * Hands React Native one PermissionHandler native module, a new instance on the supplied context
 * for each createNativeModules call, inside an immutable single-element list.
 */
package packages;

import com.daltarex.PermissionHandler;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the PermissionHandler native module.
 */
public class GeneralPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new PermissionHandler(reactContext));
    }
}
