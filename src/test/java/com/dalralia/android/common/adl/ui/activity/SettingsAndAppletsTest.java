/*
 * Covers how home handles a required setting and a missing applet, plus the settings list, the
 * applet list with search and selection, and the intro screen, under Robolectric against the stub
 * server. Most tests start home first so AdlApp has the sample ADL loaded, then build the activity
 * under test directly. Two tests first rewrite the served ADL with HomeTestSupport.editAdl before
 * home starts. The titles and firstEditText helpers read the built views, and started activities
 * are checked through the shadow's recorded intents.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;
import com.dalralia.android.common.adl.ui.init.Screens;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAppletsTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** The account whose sample ADL Screens.startHome runs. */
  @Before
  public void demoAccount() {
    // Runs before each test, ahead of every startHome call.
    Screens.prefs("account", "demo");
  }

  /**
   * Populates the list so getChildCount sees its rows. Each row must contain a TextView with the
   * title id, or the lookup or cast fails.
   */
  private static List<String> titles(ListView list) {
    shadowOf(list).populateItems();
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(((TextView) list.getChildAt(i).findViewById(ViewIds.title)).getText().toString());
    }
    return titles;
  }

  private static EditText firstEditText(View view) {
    // Depth-first in child order: returns the first EditText found, or null when the subtree has
    // none.
    if (view instanceof EditText) {
      return (EditText) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** A required setting with neither a saved nor a default value sends home to the settings editor. */
  @Test
  public void requiredSettingWithoutValueForcesSettings() throws Exception {
    // Rewrites the served ADL to drop the default value North from the required setting, leaving
    // nothing to show.
    HomeTestSupport.editAdl(stub, "value=\"North\" required=\"1\"", "required=\"1\"");
    HomeActivity home = Screens.open(Screens.startHome());
    // The first activity home starts is the settings editor.
    assertEquals(EditSettingsActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  /** With no applet chosen, home shows the select button and opens the applet list. */
  @Test
  public void noAppletShowsTheSelectButton() throws Exception {
    // Turns off skipping the list when there is a single applet, so no applet is chosen for home
    // automatically.
    HomeTestSupport.editAdl(stub, "skip-list-for-single-item=\"1\"", "skip-list-for-single-item=\"0\"");
    HomeActivity home = Screens.open(Screens.startHome());
    assertEquals(View.VISIBLE, home.findViewById(ViewIds.emptyRoot).getVisibility());
    // Home opens the applet list on its own, and the select button opens it again.
    assertEquals(SetAppletActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    home.findViewById(ViewIds.selectAppletButton).performClick();
    assertEquals(SetAppletActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  /** My Settings (saved to prefs), My Binder, the additional-settings links and the flush-cache action. */
  @Test
  public void settingsListOpensItsEntries() {
    Screens.open(Screens.startHome());
    // Built after home, so the app state it lists is already loaded.
    SettingsHomeActivity settings = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
    ListView list = settings.getListView();
    // Rows are clicked by index below: 0 is My Settings, 2 is About us and 3 is Flush cache; My
    // Binder at 1 is not clicked.
    assertEquals(Arrays.asList("My Settings", "My Binder", "About us", "Flush cache"), titles(list));

    shadowOf(list).performItemClick(0);
    Intent edit = shadowOf(settings).getNextStartedActivity();
    assertEquals(EditSettingsActivity.class.getName(), edit.getComponent().getClassName());
    EditSettingsActivity editor = Robolectric.buildActivity(EditSettingsActivity.class, edit).setup().get();
    // The first EditText in the content layout is the field whose value the nickname pref receives
    // on submit.
    firstEditText(editor.findViewById(ViewIds.content_layout)).setText("Sam");
    editor.findViewById(ViewIds.submit_button).performClick();
    assertEquals("Sam", AdlApp.getInstance().getPrefs().getString("nickname", null));
    assertTrue(editor.isFinishing());

    shadowOf(list).performItemClick(2);
    Intent about = shadowOf(settings).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
    // Only the prefix is checked, so more parameters may follow the account and app parameters
    // appended to the page.
    assertTrue(about.getStringExtra("url").startsWith(
        "http://127.0.0.1:8765/files/demo/about.html?&fmaccount=demo&fmapp=demo"));

    shadowOf(list).performItemClick(3);
    Intent flush = shadowOf(settings).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), flush.getComponent().getClassName());
    // Flush cache restarts home with forceInit set.
    assertTrue(flush.getBooleanExtra("forceInit", false));
  }

  /** The applet list, type-to-search by the shown name (a screens title is optional), refresh; a tap selects the applet and returns home. */
  @Test
  public void appletListFiltersAndSelects() throws Exception {
    // Removes the screens title, so the list has to show Staff without it.
    HomeTestSupport.editAdl(stub, "<screens type=\"cross\" title=\"Staff screens\">", "<screens type=\"cross\">");
    HomeActivity home = Screens.open(Screens.startHome());
    SetAppletActivity applets = Robolectric.buildActivity(SetAppletActivity.class).setup().get();
    ListView list = applets.getListView();
    // Only the first two rows are checked; the list may hold more.
    assertEquals(Arrays.asList("Demo", "Staff"), titles(list).subList(0, 2));

    // The lower-case query "staff" still finds the row shown as Staff.
    applets.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "staff"));
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(View.VISIBLE, applets.findViewById(ViewIds.searchResultsBar).getVisibility());
    shadowOf(list).performItemClick(0);
    Intent back = shadowOf(applets).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
    // The chosen applet goes to home as its short name, in lower case.
    assertEquals("staff", back.getStringExtra("applet"));
    // The shadow only records the intent, so it is delivered to home by hand.
    home.onNewIntent(back);
    assertEquals("staff", AdlApp.getInstance().getAdlGroup().getShortName());

    applets.findViewById(ViewIds.refreshButton).performClick();
    assertEquals(View.GONE, applets.findViewById(ViewIds.searchResultsBar).getVisibility());
    // At least two rows: refresh restores the full list, not just the filtered row.
    assertTrue(list.getAdapter().getCount() >= 2);
  }

  /** A given "applets" selection lists those entries; an entry with a screen opens that screen. */
  @Test
  public void appletSelectionOpensItsScreen() {
    Screens.open(Screens.startHome());
    // Entries are split on "|". "main;news" pairs applet main with screen news and "staff" names
    // an applet alone, so the list shows News and Staff.
    Intent intent = new Intent(AdlApp.getInstance(), SetAppletActivity.class)
        .putExtra("applets", "main;news|staff");
    SetAppletActivity applets = Robolectric.buildActivity(SetAppletActivity.class, intent).setup().get();
    ListView list = applets.getListView();
    assertEquals(Arrays.asList("News", "Staff"), titles(list));
    shadowOf(list).performItemClick(0);
    Intent news = shadowOf(applets).getNextStartedActivity();
    assertEquals(RssFeedListActivity.class.getName(), news.getComponent().getClassName());
    // The adlScreen extra carries the screen part of the tapped entry.
    assertEquals("news", news.getStringExtra("adlScreen"));
  }

  /** Dismiss closes the intro; dismiss forever also records the skip for that applet; the timer closes it. */
  @Test
  public void introDismissesAndTimesOut() {
    Screens.open(Screens.startHome());
    // The skip pref key uses the lower-cased applet name, so Staff gives skipIntroForApplet.staff.
    AdlApp.getInstance().setCurrentApplet("Staff");
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    intro.findViewById(ViewIds.introDismissButton).performClick();
    assertTrue(intro.isFinishing());
    // A plain dismiss leaves the skip pref false.
    assertFalse(AdlApp.getInstance().getPrefs().getBoolean("skipIntroForApplet.staff"));

    // Left alone, this intro finishes on its own timer; waitFor polls until it does.
    final IntroActivity timed = Robolectric.buildActivity(IntroActivity.class).setup().get();
    Screens.waitFor(timed::isFinishing);

    IntroActivity forever = Robolectric.buildActivity(IntroActivity.class).setup().get();
    forever.findViewById(ViewIds.introDismissForeverButton).performClick();
    assertTrue(forever.isFinishing());
    assertTrue(AdlApp.getInstance().getPrefs().getBoolean("skipIntroForApplet.staff"));
  }
}
