package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.appletselector.AppletSelectorActivity;
import com.dalralia.android.common.adl.ui.drupal.DrupalActivity;
import com.dalralia.android.common.adl.ui.init.Screens;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabIndicatorShadow.class)
public class OpenScreenTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** The account whose sample ADL Screens.startHome runs. */
  @Before
  public void demoAccount() {
    Screens.prefs("account", "demo");
  }

  private HomeActivity home;

  private Intent open(String id, Class<?> expected) {
    AdlApp.getInstance().openScreenById(home, id);
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(id, expected.getName(), intent.getComponent().getClassName());
    assertEquals(id, intent.getStringExtra("adlScreen"));
    assertEquals(AdlApp.getInstance().getAdlGroup().findSection(id).getName(), intent.getStringExtra("title"));
    return intent;
  }

  /** Every screen type of the sample maps to its activity with the extras that activity reads. */
  @Test
  public void sectionTypesMapToTheirActivities() {
    home = Screens.open(Screens.startHome());
    while (shadowOf(home).getNextStartedActivity() != null) {
      // drop what home itself started
    }
    open("more", GridAdlScreenActivity.class);
    open("directory", ListAdlScreenActivity.class);
    open("media", TabsAdlScreenActivity.class);
    open("contact", AutoFormActivity.class);
    assertEquals("http://127.0.0.1:8765/files/demo/welcome.html",
        open("welcome", WebActivity.class).getStringExtra("url"));
    Intent rss = open("news", RssFeedListActivity.class);
    assertEquals("http://127.0.0.1:8765/files/demo/news.rss", rss.getStringExtra("feedUrl"));
    assertEquals("rss", rss.getStringExtra("rssType"));
    open("slides", SlidesActivity.class);
    Intent selector = open("finder", AppletSelectorActivity.class);
    assertEquals("http://127.0.0.1:8765/files/demo/selector.xml", selector.getStringExtra("selectorUrl"));
    assertFalse(selector.getBooleanExtra("isDecisionTree", true));
    assertTrue(open("guide", AppletSelectorActivity.class).getBooleanExtra("isDecisionTree", false));
    open("library", DrupalActivity.class);
    open("community", CommunityActivity.class);
    open("products", TopProductsActivity.class);
  }

  /** Every screen of the sample opened from home starts and resumes on the stub data. */
  @Test
  public void everySampleScreenStarts() {
    home = Screens.open(Screens.startHome());
    for (String id : new String[] {"more", "directory", "media", "contact", "welcome", "news", "slides",
        "finder", "guide", "library", "community", "products"}) {
      AdlApp.getInstance().openScreenById(home, id);
      Intent intent;
      do {
        intent = shadowOf(home).getNextStartedActivity();
      } while (!id.equals(intent.getStringExtra("adlScreen")));
      Activity screen;
      try {
        screen = (Activity) Robolectric.buildActivity(((Class) Class.forName(intent.getComponent().getClassName())), intent).setup().get();
        Screens.waitFor(() -> true);
      } catch (Throwable t) {
        throw new AssertionError(id, t);
      }
      assertFalse(id + " closed at once", screen.isFinishing());
    }
  }
}
