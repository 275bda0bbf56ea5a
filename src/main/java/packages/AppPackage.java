/*
 * Hands React Native one native module, an InnoServiceModule built on the given application
 * context, as an immutable single-element list each time createNativeModules is called.
 */
package packages;

import com.daltarex.InnoServiceModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the InnoServiceModule native module.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new InnoServiceModule(reactContext));
    }
}
