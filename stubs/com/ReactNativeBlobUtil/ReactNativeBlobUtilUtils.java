// Stand-in for react-native-blob-util's holder of the trust manager its HTTP client uses
// (stubs/): field sharedTrustManager, set by the app at start.
package com.ReactNativeBlobUtil;

import javax.net.ssl.X509TrustManager;

public class ReactNativeBlobUtilUtils {
  public static X509TrustManager sharedTrustManager;
}
