/*
 * Runs single screen types of the demo sample under Robolectric against the stub server and checks
 * what each shows and starts. Every test opens its screen through open. open starts a new home,
 * asks the app to open the screen id, takes the started intent that carries that id and runs it
 * with start. start builds the activity from the class named in the intent's component. The grid
 * test reuses HomeActivityTest's label and cell helpers, the list test drives search and refresh,
 * and the tabs test reads the content intents recorded for each tab.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlApplet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.Screens;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.ui.view.IconGridLayout;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabIndicatorShadow.class)
public class ScreensTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** The account whose sample ADL Screens.startHome runs. */
  @Before
  public void demoAccount() {
    // Runs before each test, and so before open starts home.
    Screens.prefs("account", "demo");
  }

  /**
   * Replaced by each open call with the newest home.
   */
  private HomeActivity home;

  /** Opens the screen from home as a cell tap does, and runs the started activity. */
  @SuppressWarnings("unchecked")
  private <T extends Activity> T open(String id) throws ClassNotFoundException {
    // A new home per call, so its queue of started activities holds only this home's starts.
    home = Screens.open(Screens.startHome());
    AdlApp.getInstance().openScreenById(home, id);
    Intent intent;
    // Skips starts that do not carry the screen id. When none matches, the null intent makes this
    // line throw.
    do {
      intent = shadowOf(home).getNextStartedActivity();
    } while (!id.equals(intent.getStringExtra("adlScreen")));
    // The cast is unchecked; a wrong T shows up as a ClassCastException where the caller assigns
    // the result.
    return (T) start(intent);
  }

  @SuppressWarnings("unchecked")
  private static Activity start(Intent intent) throws ClassNotFoundException {
    // Loads the class the intent names, so the activity type follows the app's own mapping rather
    // than the caller's choice.
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    // setup takes the activity through create, start and resume, so its views exist on return.
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Tabs are tagged with their index. */
  private static String tag(List<AdlApplet> tabs, String name) {
    // The tag is the tab's position in the section's applet list; with applets [Feed, Gallery],
    // "Gallery" gives "1". With duplicate names, the first one wins.
    for (int i = 0; i < tabs.size(); i++) {
      if (name.equals(tabs.get(i).getName())) {
        return Integer.toString(i);
      }
    }
    // An unknown name fails the test instead of returning a tag that finds no spec.
    throw new AssertionError("no tab " + name);
  }

  @Test
  public void subGridShowsItsCellsAndOpensThem() throws Exception {
    GridAdlScreenActivity more = open("more");
    IconGridLayout grid = (IconGridLayout) more.findViewById(ViewIds.icon_grid);
    assertEquals(Arrays.asList("About", null, "Help", null), HomeActivityTest.labels(grid));
    // Taps the Help cell as a user would; the started intent is read from the sub-grid, not from
    // home.
    HomeActivityTest.cell(grid, "Help").performClick();
    Intent help = shadowOf(more).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/help.html", help.getStringExtra("url"));
  }

  /** Rows without a category first, then each category's header and rows; search and refresh. */
  @Test
  public void listScreenGroupsFiltersAndRefreshes() throws Exception {
    ListAdlScreenActivity list = open("directory");
    ListView view = list.getListView();
    // The adapter count includes the category header rows as well as the entries.
    assertEquals(4, view.getAdapter().getCount());
    assertEquals(0, view.getAdapter().getItemViewType(1));
    // performItemClick needs the list's child views, so they are populated first.
    shadowOf(view).populateItems();
    shadowOf(view).performItemClick(2);
    Intent people = shadowOf(list).getNextStartedActivity();
    assertEquals("http://127.0.0.1:8765/files/demo/people.html", people.getStringExtra("url"));

    // Delivers a search the way the system search would; "off" leaves one matching row.
    list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "off"));
    assertEquals("1 results for \"off\"",
        ((TextView) list.findViewById(ViewIds.searchResultsText)).getText().toString());
    // Refresh ends the search: the results bar hides and all four rows return.
    list.findViewById(ViewIds.refreshButton).performClick();
    assertEquals(View.GONE, list.findViewById(ViewIds.searchResultsBar).getVisibility());
    assertEquals(4, view.getAdapter().getCount());
  }

  /** One tab per tab element with its icon; the recorded tab intents run (slides of that tab, error tab). */
  @Test
  public void tabsScreenHasOneTabPerTab() throws Exception {
    TabsAdlScreenActivity tabs = open("media");
    TabHost host = tabs.getTabHost();
    ShadowTabHost shadowHost = shadowOf(host);
    List<AdlApplet> tabElements = AdlApp.getInstance().getAdlGroup().findSection("media").getApplets();
    // One tab widget child per applet of the media section; TabIndicatorShadow adds an indicator
    // for each added tab, which makes them countable.
    assertEquals(tabElements.size(), host.getTabWidget().getChildCount());
    final ImageView icon = (ImageView) host.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.icon);
    // The icon is set later, so the test polls until it becomes a state list drawable.
    Screens.waitFor(() -> icon.getDrawable() instanceof StateListDrawable);

    // getSpecByTag finds the spec by the index tag that tag computes.
    Intent feed = shadowOf(shadowHost.getSpecByTag(tag(tabElements, "Feed"))).getContentAsIntent();
    assertEquals(RssFeedListActivity.class.getName(), feed.getComponent().getClassName());

    Intent gallery = shadowOf(shadowHost.getSpecByTag(tag(tabElements, "Gallery"))).getContentAsIntent();
    assertEquals("Gallery", gallery.getStringExtra("tabName"));
    // Runs the tab's intent directly, as the tab host would inside the tab.
    SlidesActivity slides = (SlidesActivity) start(gallery);
    assertEquals(2, ((Gallery) slides.findViewById(ViewIds.gallery)).getAdapter().getCount());

    Intent pages = shadowOf(shadowHost.getSpecByTag(tag(tabElements, "Pages"))).getContentAsIntent();
    // The Pages tab's intent targets the error activity; the screen must show exactly the message
    // extra it carries.
    ErrorActivity error = (ErrorActivity) start(pages);
    String message = ((TextView) error.findViewById(ViewIds.message_text)).getText().toString();
    assertEquals(ErrorActivity.class.getName(), pages.getComponent().getClassName());
    assertTrue(message.length() > 0);
    assertEquals(pages.getStringExtra("message"), message);
  }
}
