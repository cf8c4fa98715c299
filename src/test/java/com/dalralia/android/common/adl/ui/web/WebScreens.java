package com.dalralia.android.common.adl.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.PluginTestSupport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the screens of the sample ADL (stubs/data/adl/demo/demo.xml) as the app opens them. */
final class WebScreens {
  private WebScreens() {}

  /** The sample ADL with its "Demo" applet selected, for the demo user 5550100 with an email. */
  static AdlApp initDemo() throws IOException {
    String adl = new String(Files.readAllBytes(Paths.get("stubs/data/adl/demo/demo.xml")), StandardCharsets.UTF_8);
    AdlApp app = PluginTestSupport.initApp(adl, "Demo");
    app.getPrefs().putString("email", "user@demo.invalid");
    return app;
  }

  /** The intent the app builds for the screen with this id. */
  static Intent screenIntent(String id) {
    AdlApp app = AdlApp.getInstance();
    return app.createScreenIntent(RuntimeEnvironment.getApplication(), app.getAdlGroup().findSection(id));
  }

  /** Creates, starts and resumes the activity an intent names. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
    Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** The WebView that WebActivity puts first in its container. */
  static WebView webViewOf(Activity web) {
    return (WebView) ((ViewGroup) web.findViewById(ViewIds.web_container)).getChildAt(0);
  }
}
