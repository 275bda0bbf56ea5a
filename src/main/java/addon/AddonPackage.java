/*
 * Gives React Native one native module, an OtaService bound to the app context.
 */
package addon;

import com.daltarex.ota.OtaService;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the OtaService native module.
 */
public class AddonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new OtaService is built on each call, and the singleton list cannot be changed
        // afterwards.
        return Collections.singletonList(new OtaService(reactContext));
    }
}
