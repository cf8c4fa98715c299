/*
 * Checks that each screen of the demo account's sample ADL opens the activity its type maps to,
 * running under Robolectric with the tab-indicator shadow and a stub server. The single test
 * starts home once and then calls open for each screen id in turn. open asks the app to open the
 * screen and skips started intents until one carries that screen id. It then checks the target
 * class and title extra, runs the activity and waits until its views show the expected text. The
 * home field is shared between the test and open, so it must be set before the first open call.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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

  /**
   * Set by the test before any open call. open starts screens from this activity and reads the
   * intents it recorded.
   */
  private HomeActivity home;

  /** True when a visible text view under the view shows the text. */
  private static boolean shows(View view, String text) {
    // An invisible view hides its whole subtree, so the search stops here rather than matching
    // text in hidden children.
    if (view.getVisibility() != View.VISIBLE) {
      return false;
    }
    // Matches the whole text exactly, so "About" does not match a view showing "About us".
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    // Searches depth-first over children in order and returns on the first match.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    // Reached for a leaf that is not a matching text view, or for a group with no matching child.
    return false;
  }

  /**
   * Opens the screen from home: the activity its type maps to, with its id and title, which starts,
   * shows the given text (its content, from the ADL or the stub server) and stays open.
   */
  private Intent open(String id, Class<?> expected, String shown) {
    // Opening a screen may start more than one activity; the loop below drains the recorded
    // starts.
    AdlApp.getInstance().openScreenById(home, id);
    Intent intent;
    // Skips intents started before or alongside the screen. If no started intent carries the id,
    // getNextStartedActivity returns null and the loop ends in a NullPointerException.
    do {
      intent = shadowOf(home).getNextStartedActivity();
    } while (!id.equals(intent.getStringExtra("adlScreen")));
    // The id is the assertion message, so a failure names the screen.
    assertEquals(id, expected.getName(), intent.getComponent().getClassName());
    // The title extra must equal the name the ADL group holds for the section with this id.
    assertEquals(AdlApp.getInstance().getAdlGroup().findSection(id).getName(), intent.getStringExtra("title"));
    Activity screen;
    // Wraps any failure, including a timeout in waitFor, in an AssertionError labelled with the
    // screen id.
    try {
      screen = Screens.open(intent);
      Screens.waitFor(() -> shows(screen.getWindow().getDecorView(), shown));
    } catch (Throwable t) {
      throw new AssertionError(id, t);
    }
    // Fails if the screen called finish while starting up.
    assertFalse(id + " closed at once", screen.isFinishing());
    // Returned so callers can check extras specific to the screen's type.
    return intent;
  }

  /** Every screen type of the sample maps to its activity with the extras that activity reads, and starts on the stub data. */
  @Test
  public void everySampleScreenOpensItsActivity() {
    // Selects the demo account before home starts, so the sample ADL is the one loaded.
    Screens.prefs("account", "demo");
    // Home is started once and shared by every open call below. Each open reads only the starts
    // recorded after the previous call drained the queue.
    home = Screens.open(Screens.startHome());
    open("more", GridAdlScreenActivity.class, "About");
    open("directory", ListAdlScreenActivity.class, "People");
    open("media", TabsAdlScreenActivity.class, "Gallery");
    open("contact", AutoFormActivity.class, "Message *");
    assertEquals("http://127.0.0.1:8765/files/demo/welcome.html",
        open("welcome", WebActivity.class, "Next").getStringExtra("url"));
    Intent rss = open("news", RssFeedListActivity.class, "Opening hours extended");
    assertEquals("http://127.0.0.1:8765/files/demo/news.rss", rss.getStringExtra("feedUrl"));
    assertEquals("rss", rss.getStringExtra("rssType"));
    open("slides", SlidesActivity.class, "Sunrise");
    Intent selector = open("finder", AppletSelectorActivity.class, "What are you looking for?");
    assertEquals("http://127.0.0.1:8765/files/demo/selector.xml", selector.getStringExtra("selectorUrl"));
    // Finder and guide both map to the applet selector, and the isDecisionTree extra tells them
    // apart. Each assertion uses the opposite default, so a missing extra fails the test.
    assertFalse(selector.getBooleanExtra("isDecisionTree", true));
    assertTrue(open("guide", AppletSelectorActivity.class, "Who are you?").getBooleanExtra("isDecisionTree", false));
    open("library", DrupalActivity.class, "Documents");
    open("community", CommunityActivity.class, "Feedback");
    open("products", TopProductsActivity.class, "Office chair");
  }
}
