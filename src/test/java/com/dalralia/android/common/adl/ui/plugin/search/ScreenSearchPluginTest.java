/*
 * Checks the "ScreenSearch" plugin. The search activity lists the applet's screens, filters them
 * when it receives a search intent, and opens the tapped one. The ADL mixes a top-level search
 * screen, a list screen with a tree subscreen, a staff-only screen and a hidden screen, so of the
 * five screens declared only three are listed at first.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** "ScreenSearch" lists the applet's screens by name and opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSearchPluginTest {
  private static final String ADL = "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Demo\" shortname=\"main\"><screens type=\"grid3\" title=\"Demo\">"
      + "<screen id=\"find\" name=\"Find\" type=\"search\" url=\"ScreenSearch\"/>"
      + "<screen id=\"more\" name=\"More\" type=\"list\">"
      + "<subscreen id=\"board\" name=\"Leader board\" type=\"tree\" url=\"Leaderboard\"/></screen>"
      + "<screen id=\"secret\" name=\"Staff board\" type=\"web\" url=\"x\" acl=\"staff\"/>"
      + "<screen id=\"thanks\" name=\"Thanks\" type=\"web\" url=\"x\" hidden=\"1\"/>"
      + "</screens></applet></app>";

  @Rule public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    initApp(ADL, "Demo");
  }

  @Test
  public void findsAccessibleScreensByNameAndOpensThem() throws Exception {
    // The controller is kept so that newIntent can deliver the search to the running activity; the
    // adlScreen extra names the search screen itself.
    ActivityController<SearchPluginActivity> controller = Robolectric.buildActivity(SearchPluginActivity.class,
        new Intent().putExtra("url", "ScreenSearch").putExtra("adlScreen", "find")).setup();
    SearchPluginActivity activity = controller.get();
    waitFor(() -> activity.adapter.getCount() == 3);

    // The query is in capitals while the screen is named "Leader board", so matching must ignore
    // case.
    controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "BOARD"));
    // Filtering is asynchronous; waiting until the adapter reports this query ensures the count
    // below is the filtered count.
    waitFor(() -> "BOARD".equals(activity.adapter.getQuery()));
    assertEquals(1, activity.adapter.getCount());
    SearchItem item = (SearchItem) activity.adapter.getItem(0);
    // The subtitle is the name of the parent screen, "More", because the match is a subscreen.
    assertEquals("Leader board in More", item.getTitle() + " in " + item.getSubtitle());

    // The opened intent targets TreePluginActivity because the matched subscreen's type is "tree",
    // and it carries that subscreen's id.
    activity.getListView().performItemClick(null, 0, 0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(TreePluginActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("board", opened.getStringExtra("adlScreen"));
  }
}
