package com.dalralia.android.common.adl.ui.plugin;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.IOException;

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
}
