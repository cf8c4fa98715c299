/*
 * Robolectric tests of HomeActivity against the stub server and its sample ADL for account demo.
 * They cover the main applet's grid, banner, adbar, menu and quit dialog; a home screens type
 * without a grid; image loading; the staff applet's toolbar, intro and access request; and global
 * search. labels and cell read an IconGridLayout as rows of cells whose label view carries the
 * text. When a test needs another layout, HomeTestSupport.editAdl rewrites the served ADL before
 * the app starts. Intents home starts by itself are drained before a click, so the next one read
 * belongs to that click.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.Screens;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.ui.view.IconGridLayout;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** The account whose sample ADL Screens.startHome runs. */
  @Before
  public void demoAccount() {
    // Runs before each test, so every test, the staff ones included, starts under this account.
    Screens.prefs("account", "demo");
  }

  /** The labels of a grid's cells (empty cells give null), row by row. */
  public static List<String> labels(IconGridLayout grid) {
    List<String> labels = new ArrayList<String>();
    // Each child of the grid is a row ViewGroup, and each child of a row is one cell.
    for (int r = 0; r < grid.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) grid.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++) {
        TextView label = (TextView) row.getChildAt(c).findViewById(ViewIds.label);
        labels.add(label == null ? null : label.getText().toString());
      }
    }
    return labels;
  }

  static View cell(IconGridLayout grid, String label) {
    for (int r = 0; r < grid.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) grid.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++) {
        TextView text = (TextView) row.getChildAt(c).findViewById(ViewIds.label);
        // Cells without a label view are skipped, and the first match in row order wins.
        if (text != null && label.equals(text.getText().toString())) {
          return row.getChildAt(c);
        }
      }
    }
    // Failing here names the missing label, where a null return would only surface as a
    // NullPointerException at the caller's click.
    throw new AssertionError("no cell " + label);
  }

  private static HomeActivity startStaffHome() {
    Screens.startHome();
    // The applet extra picks an applet by short name. A second HomeActivity is built for it after
    // startHome has loaded the app.
    Intent intent = new Intent(AdlApp.getInstance(), HomeActivity.class).putExtra("applet", "staff");
    return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
  }

  /**
   * The main applet's grid: hidden and ACL-denied screens left out, filled last row, banner added
   * once across resumes, adbar opening its target, cells opening screens, options menu, quit dialog.
   */
  @Test
  public void homeShowsTheAppletGridAndItsParts() {
    HomeActivity home = Screens.open(Screens.startHome());
    // startHome lands on the applet whose short name is main.
    assertEquals("main", AdlApp.getInstance().getAdlGroup().getShortName());
    IconGridLayout grid = (IconGridLayout) home.findViewById(ViewIds.iconGrid);
    List<String> labels = labels(grid);
    // containsAll ignores order and the null entries of filler cells.
    assertTrue(labels.containsAll(Arrays.asList("Welcome", "News", "More", "Directory", "Media", "Slides",
        "Contact us", "Find an applet", "Guide me", "Library", "Community", "Products")));
    assertFalse("ACL", labels.contains("Staff news"));
    assertFalse("hidden", labels.contains("Thanks"));
    // Filler cells pad the last row to the three columns of grid3. For example, 13 screens would
    // give 15 entries, two of them null.
    assertEquals(0, labels.size() % 3);
    assertEquals("Demo", ((TextView) home.findViewById(ViewIds.appletTitle)).getText().toString());

    // A further refresh must neither add a second banner view nor change the grid.
    home.refreshHome();
    assertEquals(1, ((LinearLayout) home.findViewById(ViewIds.banner)).getChildCount());
    assertEquals(labels, labels(grid));

    while (shadowOf(home).getNextStartedActivity() != null) {
      // drop what home started on its own
    }
    cell(grid, "More").performClick();
    Intent more = shadowOf(home).getNextStartedActivity();
    assertEquals(GridAdlScreenActivity.class.getName(), more.getComponent().getClassName());
    // The cell passes the screen's id as the adlScreen extra.
    assertEquals("more", more.getStringExtra("adlScreen"));

    home.findViewById(ViewIds.adbar).performClick();
    Intent ad = shadowOf(home).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
    // The adbar target reaches WebActivity as a full URL on the stub's port.
    assertEquals("http://127.0.0.1:8765/files/demo/ad.html", ad.getStringExtra("url"));

    Menu menu = new RoboMenu(home);
    home.onCreateOptionsMenu(menu);
    // On the main applet, Settings is in the options menu. The staff applet shows toolbar buttons
    // instead.
    assertTrue(menu.findItem(ViewIds.settings).isVisible());
    home.onOptionsItemSelected(menu.findItem(ViewIds.settings));
    assertEquals(SettingsHomeActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    // Back on home asks for confirmation rather than finishing at once.
    home.onBackPressed();
    assertEquals("Are you sure you want to quit this application?",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /** A home screens type without a grid shows its notice ("scene" here; list, multi, unknown alike). */
  @Test
  public void sceneHomeShowsItsNotice() throws Exception {
    // editAdl asserts that the old text is present, so a change to the sample ADL fails here
    // instead of testing the wrong layout.
    HomeTestSupport.editAdl(stub, "<screens type=\"grid3\"", "<screens type=\"scene\"");
    HomeActivity home = Screens.open(Screens.startHome());
    LinearLayout screens = (LinearLayout) home.findViewById(ViewIds.screens);
    // The notice is the container's only child.
    assertEquals(1, screens.getChildCount());
    assertEquals("Home screens of type \"scene\" are not yet implemented.",
        ((TextView) screens.getChildAt(0)).getText().toString());
  }

  /** Images reach their views through the "bitmap" file cache: banner and grid icons; a missing one shows as broken. */
  @Test
  public void imagesLoadOverHttp() throws Exception {
    // Points the Slides icon at a file the stub does not have, so loading it fails.
    HomeTestSupport.editAdl(stub, "files/demo/icon-slides.png", "files/demo/no-such-icon.png");
    HomeActivity home = Screens.open(Screens.startHome());
    final ImageView broken = (ImageView) cell((IconGridLayout) home.findViewById(ViewIds.iconGrid), "Slides")
        .findViewById(ViewIds.icon);
    // The drawable is set later, so the test polls until the broken-image resource appears.
    Screens.waitFor(() -> broken.getDrawable() != null
        && shadowOf(broken.getDrawable()).getCreatedFromResId() == ResourceIds.image_broken);
    final ImageView banner = (ImageView) ((LinearLayout) home.findViewById(ViewIds.banner)).getChildAt(0);
    final ImageView icon = (ImageView) cell((IconGridLayout) home.findViewById(ViewIds.iconGrid), "News")
        .findViewById(ViewIds.icon);
    Screens.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable
        && icon.getDrawable() instanceof BitmapDrawable);
    // A width above zero shows that a real bitmap was decoded.
    assertTrue(((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() > 0);
  }

  /**
   * The staff applet for a user without the role: toolbar buttons instead of the options menu, the
   * intro (once), the request-access button whose service reply opens a dialog, and the toolbar's
   * applet button returning to the home applet.
   */
  @Test
  public void staffAppletDeniesAccessAndOffersRequest() {
    HomeActivity home = startStaffHome();
    assertEquals("staff", AdlApp.getInstance().getAdlGroup().getShortName());
    // Entering the staff applet starts the intro first.
    assertEquals(IntroActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    IconGridLayout toolbar = (IconGridLayout) home.findViewById(ViewIds.toolbar);
    assertEquals(View.VISIBLE, toolbar.getVisibility());
    // The toolbar's first row holds four buttons. The conditional turns an unexpected layout into
    // a -1 mismatch rather than a ClassCastException.
    assertEquals(4, toolbar.getChildAt(0) instanceof ViewGroup ? ((ViewGroup) toolbar.getChildAt(0)).getChildCount() : -1);
    // The search icon keeps a bare file name, while the list icon is a full stub URL.
    assertEquals("tab-search.png", ((ToolbarButton) home.toolbarItems.get(0)).getIconPath());
    assertEquals("http://127.0.0.1:8765/files/demo/icon-list.png", ((ToolbarButton) home.toolbarItems.get(2)).getIconPath());
    assertEquals("Settings", ((ToolbarButton) home.toolbarItems.get(3)).getTitle());
    // The screens are hidden for a user who lacks the applet's role.
    assertEquals(View.GONE, home.findViewById(ViewIds.screensScrollView).getVisibility());

    View request = home.findViewById(ViewIds.requestAccessButton);
    assertEquals(View.VISIBLE, request.getVisibility());
    // The dialog appears only after the service answers, so the test polls for its title.
    request.performClick();
    Screens.waitFor(() -> {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      return dialog != null && "Request Sent".equals(String.valueOf(shadowOf(dialog).getTitle()));
    });

    home.refreshHome();
    // A refresh with no applet change starts nothing more, and in particular no second intro.
    assertNull("the intro shows once per applet change", shadowOf(home).getNextStartedActivity());

    // The "Apps" button goes back to the home applet.
    ((ViewGroup) toolbar.getChildAt(0)).getChildAt(1).performClick();
    assertEquals("main", AdlApp.getInstance().getAdlGroup().getShortName());
    assertEquals(View.VISIBLE, home.findViewById(ViewIds.banner).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(ViewIds.adbar).getVisibility());
    assertEquals(View.GONE, toolbar.getVisibility());
  }

  /** A skipped intro ("dismiss forever") is not shown when the applet is opened. */
  @Test
  public void skippedIntroIsNotShown() {
    // Loading the app once first lets the pref below be written before the staff applet opens.
    Screens.open(Screens.startHome()).finish();
    // The key is skipIntroForApplet. followed by the applet's short name.
    AdlApp.getInstance().getPrefs().putBoolean("skipIntroForApplet.staff", true);
    Intent intent = new Intent(AdlApp.getInstance(), HomeActivity.class).putExtra("applet", "staff");
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    Intent next;
    // Every activity started is checked, and none may be the intro.
    while ((next = shadowOf(home).getNextStartedActivity()) != null) {
      assertFalse(IntroActivity.class.getName().equals(next.getComponent().getClassName()));
    }
  }

  /** Global search goes to global-search-url and opens the reply as a feed; an empty query's 400 shows. */
  @Test
  public void globalSearchOpensTheResults() {
    HomeActivity home = Screens.open(Screens.startHome());
    while (shadowOf(home).getNextStartedActivity() != null) {
      // drop what home started on its own
    }
    // ACTION_SEARCH with the query extra is delivered through onNewIntent, just as it would reach
    // a home that is already running.
    Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lamp");
    home.onNewIntent(search);
    Intent results = Screens.nextStarted(home);
    assertEquals(RssFeedListActivity.class.getName(), results.getComponent().getClassName());
    // The reply body is passed to the feed list as feedData text, not as a URL.
    assertTrue(results.getStringExtra("feedData").contains("<rss"));

    home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
    Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
    // The reason phrase of the server's 400 becomes the toast text.
    assertEquals("Bad Request", ShadowToast.getTextOfLatestToast());
  }
}
