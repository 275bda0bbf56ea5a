/*
 * Sets up the app's React Native runtime at process start. A single host disables developer
 * support, loads the "index" JS entry and registers the autolinked packages plus a fixed set of
 * manual ones. onCreate pins the font scale to its default and turns off TurboModules. It then
 * initialises SoLoader, builds the instance manager through the host, and hands
 * ReactNativeBlobUtil a trust manager backed by the platform's default certificate store.
 */
package com.daltarex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import packages.AppPackage;
import packages.CommonPackage;
import packages.DefaultPackage;
import packages.ExtraPackage;
import packages.FeaturePackage;
import packages.GeneralPackage;
import packages.HelperPackage;
import packages.IntegrationPackage;

import addon.AddonPackage;
import host.SecondaryHost;

import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.wechatlib.WeChatLibPackage;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    /**
     * Returns whether dev mode should be enabled. This enables e.g. the dev menu.
     */
    @Override
    public boolean getUseDeveloperSupport() {
      // With this false, the host loads the packaged JS bundle instead of fetching one from a
      // development server.
      return false;
    }

    /**
     * A list of packages used by the app. If the app uses additional views or modules besides the default ones,
     * add more packages here.
     */
    @Override
    protected List<ReactPackage> getPackages() {
      // Starts from the autolinked packages and appends the manually registered ones after them.
      List packages = new PackageList(this).getPackages();
      packages.add(new DefaultPackage());
      packages.add(new CommonPackage());
      packages.add(new IntegrationPackage());
      packages.add(new FeaturePackage());
      packages.add(new AppPackage());
      packages.add(new GeneralPackage());
      packages.add(new HelperPackage());
      packages.add(new ExtraPackage());
      packages.add(new WeChatLibPackage());
      packages.add(new AddonPackage());
      return packages;
    }

    /**
     * Name of the JS entry module.
     */
    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  private final ReactNativeHost secondaryHost = new SecondaryHost(this);

  /**
   * Called once from onCreate; currently does nothing.
   */
  private static void initializeHost(Context context, ReactInstanceManager host) {
  }

  /**
   * Initialising the factory with a null KeyStore makes it use the platform's default trust store.
   * The first X509TrustManager it yields is returned.
   */
  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      // Any failure here or at the throw below surfaces as an unchecked exception from onCreate,
      // so the app does not start.
      throw new IllegalStateException("No default X509TrustManager available", e);
    }
    throw new IllegalStateException("No default X509TrustManager available");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    /**
     * 强制字体不随系统字体大小进行变化
     */
    Resources res = super.getResources();
    // setToDefaults resets fontScale to 1.0, so text ignores the user's system font size setting.
    Configuration config = new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config, res.getDisplayMetrics());

    // These flags must be set before the instance manager is created on the call below.
    ReactFeatureFlags.useTurboModules = false;
    SoLoader.init(this, false);
    // getReactInstanceManager creates the manager on first use, so SoLoader.init has to run before
    // this line.
    initializeHost(this, getReactNativeHost().getReactInstanceManager());
    /** 给 ReactNativeBlobUtil 设置使用系统默认证书校验的 TrustManager **/
    com.ReactNativeBlobUtil.ReactNativeBlobUtilUtils.sharedTrustManager = defaultTrustManager();

  }
}
