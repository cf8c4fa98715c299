package com.dalralia.android.common.adl.ui.buildconfig;

import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The set-up the configurator tests share: the demo user signed in to the demo ADL, and the
 * configuration list of a screen.
 */
final class ConfiguratorSetup {
  private ConfiguratorSetup() {
  }

  /** Signs the demo user in to the demo ADL's "Demo" applet, with no spec cached. */
  static AdlApp signIn() throws Exception {
    SpecCache.resetInstance();
    AdlApp app = AdlApp.getInstance();
    String adl = new String(Files.readAllBytes(new File("stubs/data/adl/demo/demo.xml").toPath()), StandardCharsets.UTF_8);
    app.getPrefs().putString("testAdlXml", adl);
    app.getPrefs().putString("mobile", "5550100");
    app.getPrefs().putString("username", "5550100");
    app.getPrefs().putString("password", "demo");
    app.getAppDataUnchecked().initialize(app);
    app.getUserDataUnchecked().initialize(app);
    app.selectApplet("Demo");
    return app;
  }

  /** The configuration list of the screen, once its tabs or its error show; no error expected. */
  static ConfigListActivity openList(AdlSection screen) throws Exception {
    Intent intent = new BuildConfigsScreen().createIntent(screen, RuntimeEnvironment.getApplication());
    final ConfigListActivity list = Robolectric.buildActivity(ConfigListActivity.class, intent).setup().get();
    final TabHost tabs = (TabHost) list.findViewById(ViewIds.tab_host);
    waitFor(() -> tabs.getCurrentTabTag() != null || list.findViewById(ViewIds.error_panel).getVisibility() == View.VISIBLE);
    assertEquals("", ((TextView) list.findViewById(ViewIds.error_text)).getText().toString());
    return list;
  }
}
