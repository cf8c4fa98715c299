/*
 * Checks how a "community" screen is assembled. The app's screen intent must target
 * CommunityActivity, whose tab host holds Community, Post and Feedback tabs whose content intents
 * launch the message list, the post form and a web page. The %s slot in the ADL template adds or
 * omits the applet's communityfeedback attribute, and the Feedback tab appears only when that
 * attribute is set.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.CommunityActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** A "community" screen: tabs Community (ViewCommunity), Post (PostCommunity), Feedback (communityfeedback). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabsTest {
  /**
   * The %s sits inside the applet tag so that String.format can inject an attribute there;
   * formatting with "" yields a plain applet.
   */
  private static final String ADL = "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Demo\" shortname=\"main\"%s><screens type=\"grid3\" title=\"Demo\">"
      + "<screen id=\"community\" name=\"Community\" type=\"community\"/></screens></applet></app>";

  @Rule public final StubServerRule stub = new StubServerRule();

  /**
   * Builds the intent from the loaded ADL's "community" section, so initApp must run first; it
   * returns the Robolectric shadow because that exposes the tab specs.
   */
  private static ShadowTabHost open() {
    AdlApp app = AdlApp.getInstance();
    Intent intent = app.createScreenIntent(app, app.getAdlGroup().getSection("community"));
    assertEquals(CommunityActivity.class.getName(), intent.getComponent().getClassName());
    TabHost host = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get().getTabHost();
    return shadowOf(host);
  }

  private static Intent content(ShadowTabHost host, String tag) {
    // Reads the intent a tab was given as its content, without starting that tab's activity.
    return shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
  }

  @Test
  public void tabsOpenThePluginsAndTheFeedbackPage() throws Exception {
    initApp(String.format(ADL, " communityfeedback=\"http://127.0.0.1:8765/files/demo/feedback.html\""), "Demo");
    ShadowTabHost host = open();
    assertEquals(MessagePluginActivity.class.getName(), content(host, "Community").getComponent().getClassName());
    assertEquals("ViewCommunity", content(host, "Community").getStringExtra("url"));
    assertEquals(FormPluginActivity.class.getName(), content(host, "Post").getComponent().getClassName());
    assertEquals("PostCommunity", content(host, "Post").getStringExtra("url"));
    assertEquals(WebActivity.class.getName(), content(host, "Feedback").getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/feedback.html", content(host, "Feedback").getStringExtra("url"));

    // Re-initialises within the same test; open() fetches AdlApp.getInstance() on every call, so
    // the new activity is built from this second ADL.
    initApp(String.format(ADL, ""), "Demo");
    // A missing tag gives null here, so this shows the Feedback tab is left out when no feedback
    // URL is set.
    assertNull(open().getSpecByTag("Feedback"));
  }
}
