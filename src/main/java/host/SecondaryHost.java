package host;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * A second React host with developer support off and only the autolinked packages.
 */
public class SecondaryHost extends ReactNativeHost {

    public SecondaryHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return new PackageList(this).getPackages();
    }
}
