/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react.modules.network;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/** Where React Native's networking gets its HTTP clients: from the installed factory, if any. */
public class OkHttpClientProvider {
  private static OkHttpClientFactory sFactory;
  private static OkHttpClient sClient;

  public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
    sFactory = factory;
    sClient = null;
  }

  public static synchronized OkHttpClient getOkHttpClient() {
    if (sClient == null) {
      sClient = createClient();
    }
    return sClient;
  }

  public static OkHttpClient createClient() {
    if (sFactory != null) {
      return sFactory.createNewNetworkModuleClient();
    }
    return createClientBuilder().build();
  }

  /** No timeouts, as React Native's own builder starts. */
  public static OkHttpClient.Builder createClientBuilder() {
    return new OkHttpClient.Builder()
        .connectTimeout(0, TimeUnit.MILLISECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS);
  }
}
