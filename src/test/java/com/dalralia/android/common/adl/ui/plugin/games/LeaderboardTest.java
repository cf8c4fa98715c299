/*
 * Tests the Leaderboard plugin in two ways. Directly, getItems turns a leaderboard file from the
 * stub server into items. Through the tree screen, the list fills in the background and a search
 * intent filters it. Both use the Games ADL from TriviaScoringTest.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The "Leaderboard" tree plugin: players of the listed games, by points then name. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
  @Rule public final StubServerRule stub = new StubServerRule();
  private AdlApp app;

  @Before
  public void setUp() throws Exception {
    // Reuses the Games ADL, whose allgames are quiz and chess and whose screens board and board2
    // use this plugin.
    app = initApp(TriviaScoringTest.ADL, "Games");
  }

  @Test
  public void keepsListedGamesAndSortsByPointsThenName() throws Exception {
    // Worked through: Zed has quiz 10 plus chess 5, so 15. The blank line is skipped. Amy has 15.
    // Bob plays only memory, which is not a listed game, so he is dropped. Cat's chess score is
    // oops, so only quiz 20 counts. Dan has no games and is dropped. Eve's chess has no value, so
    // she has 30. Line ends mix \r\n and \n.
    Files.write(new File(stub.server().dataDir(), "files/demo/board2.txt").toPath(), (
        "1|Zed|zed@x.org|quiz|10|chess|5\r\n"
        + "\r\n"
        + "2|Amy|amy@x.org|quiz|15\r\n"
        + "3|Bob|bob@x.org|memory|50\n"
        + "4|Cat|cat@x.org|chess|oops|quiz|20\n"
        + "5|Dan\n"
        + "6|Eve|eve|quiz|30|chess").getBytes(StandardCharsets.UTF_8));

    // The board2 section names board2.txt as its leaderboard, so this reads the file written
    // above.
    List items = new LeaderboardPlugin().getItems(app.getAdlGroup().getSection("board2"));

    // The subtitle is the part of the email before @, or the whole value if it has none, as for
    // eve. Amy comes before Zed because ties on points are sorted by name.
    assertEquals("[Eve: eve\n30 points, Cat: cat\n20 points, Amy: amy\n15 points, Zed: zed\n15 points]",
        describe(items).toString());
  }

  @Test
  public void treeScreenShowsTheBoardAndFiltersIt() throws Exception {
    // The board screen has no leaderboard of its own, so it uses the applet's leaderboard.txt, and
    // it takes its header note from leaderboardupdatenote.
    Intent intent = new Intent().putExtra("url", "Leaderboard").putExtra("adlScreen", "board");
    ActivityController<TreePluginActivity> controller =
        Robolectric.buildActivity(TreePluginActivity.class, intent).setup();
    TreePluginActivity activity = controller.get();
    ListView list = activity.getListView();
    // The items load in the background, so the test waits until the four rows are in the adapter.
    waitFor(() -> list.getAdapter().getCount() == 4);

    assertEquals("Updated daily", ((TextView) activity.findViewById(ViewIds.headerText)).getText().toString());
    assertEquals("[Sam Staff: staff\n30 points, Demo User: demo\n20 points, Robin Reader: robin\n10 points,"
        + " Alex Guest: alex\n5 points]", describe(adapterItems(list)).toString());

    // A search intent delivered to the running screen filters the list. The upper-case query still
    // matches Robin Reader, so the match ignores case.
    controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ROBIN"));
    assertEquals("[Robin Reader: robin\n10 points]", describe(adapterItems(list)).toString());
  }

  /**
   * Copies the adapter's current rows, so the checks see what the list shows rather than what the
   * plugin returns.
   */
  private static List adapterItems(ListView list) {
    List items = new ArrayList();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      items.add(list.getAdapter().getItem(i));
    }
    return items;
  }

  /**
   * Renders each TreeItem as "title: subtitle", which lets a whole list be compared as one string.
   */
  private static List<String> describe(List items) {
    List<String> out = new ArrayList<String>();
    for (Object o : items) {
      TreeItem item = (TreeItem) o;
      out.add(item.getTitle() + ": " + item.getSubtitle());
    }
    return out;
  }
}
