/*
 * Loads a minimal one-applet ADL, then opens the form-plugin screen with a url extra that names
 * either no plugin or the tree plugin Leaderboard, and checks the error text it shows.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A form tab whose url names no plugin, or a plugin that is no form plugin, shows its error. */
@RunWith(RobolectricTestRunner.class)
public class FormPluginHostTest {
  /**
   * No auth and no screens of its own; the applet only needs to exist so that it can be selected.
   */
  private static final String ADL = "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Demo\" shortname=\"main\"><screens type=\"grid3\" title=\"Demo\"/></applet></app>";

  @Rule public final StubServerRule stub = new StubServerRule();

  /**
   * Setting up the activity runs its plugin lookup. The error view must be visible before its text
   * is returned.
   */
  private static String error(String url) {
    FormPluginActivity activity = Robolectric.buildActivity(FormPluginActivity.class,
        new Intent().putExtra("url", url)).setup().get();
    TextView error = activity.findViewById(ViewIds.error);
    assertEquals(View.VISIBLE, error.getVisibility());
    return error.getText().toString();
  }

  @Test
  public void missingOrWrongPluginShowsItsError() throws Exception {
    // The app data and the applet have to be ready before any form screen is built.
    initApp(ADL, "Demo");
    assertEquals("Plugin named 'NoSuchGame' not found.", error("NoSuchGame"));
    // Leaderboard does exist, as a tree plugin, so this error is different from the one for an
    // unknown name.
    assertEquals("Plugin named 'Leaderboard' is not a form plugin.", error("Leaderboard"));
  }
}
