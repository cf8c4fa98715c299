package com.dalralia.android.common.adl.ui.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the plugin tests (with StubServerRule): a test ADL and the demo user. */
public final class PluginTestSupport {
  private PluginTestSupport() {}

  /** Loads the ADL through the testAdlXml pref and the demo user (5550100), then selects the applet. */
  public static AdlApp initApp(String adlXml, String appletName) throws IOException {
    AdlApp app = AdlApp.getInstance();
    app.getPrefs().putString("testAdlXml", adlXml);
    app.getPrefs().putString("mobile", "5550100");
    app.getAppDataUnchecked().initialize(app);
    app.getUserDataUnchecked().initialize(app);
    app.selectApplet(appletName);
    return app;
  }

  /** Runs the main looper (the delegate polls tasks every 100 ms) until the condition holds. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("Timed out");
      }
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }
}
