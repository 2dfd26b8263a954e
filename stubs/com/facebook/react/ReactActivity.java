/* Stand-in for React Native's Java API: React Native is the host program of these modules, and its bridge and JS engine are native code that cannot run on the JVM. */
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the root view that React would render into, starts the React context and forwards the
 * activity's lifecycle and results to the instance manager.
 */
public abstract class ReactActivity extends FragmentActivity {
  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  protected ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(new FrameLayout(this));
    if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
      getReactInstanceManager().createReactContextInBackground();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactInstanceManager().onHostPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactInstanceManager().onHostDestroy(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getReactInstanceManager().onNewIntent(intent);
  }
}
