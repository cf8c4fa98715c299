/*
 * Checks how RssFeedListActivity renders feeds from the sample ADL's screens. An RSS news screen
 * is read from its URL and cached for offline use; Atom documents are grouped by category,
 * searched and paged; a JSON guides feed uses the date-title layout. A last test builds a list
 * from feed data passed in the intent. Rows are read through the adapter's getView, and the
 * default locale, changed in one test, is restored after each test.
 */
package com.dalralia.android.common.adl.ui.rss;

import static com.dalralia.android.common.adl.ui.rss.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feed lists of the sample ADL's feed screens, and lists of given feed data, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    // Sets the demo account and user and selects the "Demo" applet before each test, so
    // screen(...) resolves the feed screens.
    initDemo();
  }

  private static String text(View row, int id) {
    TextView view = (TextView) row.findViewById(id);
    // Returns null for a view that is not VISIBLE, so assertNull on this helper checks that a
    // field is hidden.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
  }

  private static View row(RssFeedListActivity list, int pos) {
    // Passes no recycled view, so each call binds a new row view for that position.
    return list.adapter.getView(pos, null, list.getListView());
  }

  /** RSS from the screen's URL in the default layout; offline, the "rss" cache's copy is shown. */
  private final Locale locale = Locale.getDefault();

  @After
  public void restoreLocale() {
    // Restoring it after every test keeps the German locale from leaking into later tests that run
    // in the same JVM.
    Locale.setDefault(locale);
  }

  @Test
  public void rssFeedFromItsUrlIsCachedForOffline() throws Exception {
    Locale.setDefault(Locale.GERMANY); // pubDate's English names parse whatever the device's language
    RssFeedListActivity list = feedList(screen("news"));
    assertEquals(3, list.adapter.getCount());
    View first = row(list, 0);
    assertEquals("Opening hours extended", text(first, ViewIds.title));
    assertEquals("The office is now open until 7 pm on weekdays.", text(first, ViewIds.description));
    // This layout shows the date day first, unlike the month-first "01/18/2025" of the date-title
    // layout.
    assertTrue(text(first, ViewIds.date).contains("13/01/2025"));

    ConnectivityManager cm = (ConnectivityManager) AdlApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the second list has to come from the cache; its third row, "Quiz
    // night", shows the cached copy holds the whole feed.
    shadowOf(cm).setActiveNetworkInfo(null);
    RssFeedListActivity offline = feedList(screen("news"));
    assertEquals("Quiz night", text(row(offline, 2), ViewIds.title));
    assertEquals("No network. Loading the cached content.", ShadowToast.getTextOfLatestToast());
  }

  /** Atom in iconTitleLayout: grouped under the category scheme's terms (ungrouped first), searched and cleared. */
  @Test
  public void atomFeedIsGroupedByCategoryAndSearched() throws Exception {
    RssFeedListActivity list = feedList(screen("documents"));
    // The ungrouped item comes first, then each category header followed by its items.
    String[] rows = {"Company brochure", "Products", "Chair sheet", "Lamp sheet", "Sales", "Price list"};
    assertEquals(rows.length, list.adapter.getCount());
    for (int i = 0; i < rows.length; i++) {
      RssFeedRow row = (RssFeedRow) list.adapter.getItem(i);
      assertEquals(rows[i], row.isHeader() ? row.getHeader() : row.getFeed().getName());
    }
    assertEquals("Product Team", ((RssFeedRow) list.adapter.getItem(2)).getFeed().getAuthor());
    assertEquals("http://127.0.0.1:8765/files/demo/product-chair.png", ((RssFeedRow) list.adapter.getItem(2)).getFeed().getPicture());
    View chair = row(list, 2);
    assertEquals("Chair sheet", text(chair, ViewIds.title));
    // The icon-title layout has no description view at all, so findViewById gives null rather than
    // a hidden view.
    assertNull(chair.findViewById(ViewIds.description));
    assertEquals(View.VISIBLE, chair.findViewById(ViewIds.icon).getVisibility());

    // The search intent is delivered directly and the assertions follow without waiting, so
    // filtering must be synchronous.
    list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SHEET"));
    // "SHEET" matches "Chair sheet" and "Lamp sheet" regardless of case; the three rows are these
    // two items plus their "Products" header, while the count text counts items only.
    assertEquals(3, list.adapter.getCount());
    assertEquals("2 results for \"SHEET\"", ((TextView) list.findViewById(ViewIds.searchCountText)).getText().toString());
    list.findViewById(ViewIds.clearSearchButton).performClick();
    assertEquals(rows.length, list.adapter.getCount());
    // Clearing the search brings back all six rows and hides the clear bar.
    assertEquals(View.GONE, list.findViewById(ViewIds.clearSearchLayout).getVisibility());

    // two items a page: the headers are rows but take no share, and the next page shows the rest
    RssFeedListActivity paged = feedList(screen("documents").putExtra("maxRows", 2));
    // maxRows counts feed items only. "Company brochure", the "Products" header and "Chair sheet"
    // make 3 rows, and the "more" row, of view type 2, makes 4.
    assertEquals(4, paged.adapter.getCount());
    assertEquals("Chair sheet", ((RssFeedRow) paged.adapter.getItem(2)).getFeed().getName());
    assertEquals(2, paged.adapter.getItemViewType(3));
    // Clicking the "more" row loads the rest, giving all six rows with "Price list" at position 5.
    shadowOf(paged.getListView()).performItemClick(3);
    assertEquals(rows.length, paged.adapter.getCount());
    assertEquals("Price list", ((RssFeedRow) paged.adapter.getItem(5)).getFeed().getName());
  }

  /** JSON in dateTitleLayout: an item without a date and one whose link is the message's last word. */
  @Test
  public void jsonFeedInTheDateTitleLayout() throws Exception {
    RssFeedListActivity list = feedList(screen("guides"));
    assertEquals(4, list.adapter.getCount());
    assertEquals("01/18/2025", text(row(list, 0), ViewIds.date));
    assertEquals("Chair assembly", text(row(list, 0), ViewIds.title));
    assertEquals("http://127.0.0.1:8765/files/demo/welcome-video.html", ((RssFeedRow) list.adapter.getItem(1)).getFeed().getLink());
    assertNull(text(row(list, 3), ViewIds.date));
  }

  /**
   * Given feed data (as search results and notifications come): maxRows pages with the "more" row; the
   * notification layout shows its icon on items newer than lastViewedTime; typing starts a search.
   */
  @Test
  public void givenDataIsPagedMarksNewItemsAndTypingSearches() throws Exception {
    // Reads the same news.rss file that the stub serves, relative to the working directory, and
    // passes it as feed data instead of a URL.
    String rss = new String(Files.readAllBytes(Paths.get("stubs/data/files/demo/news.rss")), "UTF-8");
    Intent intent = new Intent(AdlApp.getInstance(), RssFeedListActivity.class).putExtra("title", "Notifications")
        .putExtra("feedData", rss).putExtra("rssType", "rss").putExtra("layout", "notificationLayout")
        .putExtra("maxRows", 2).putExtra("lastViewedTime", new GregorianCalendar(2025, 0, 10).getTimeInMillis());
    RssFeedListActivity list = feedList(intent);
    // Two items plus the "more" row make 3 rows; the status shows 3 items in total with 1 left.
    assertEquals(3, list.adapter.getCount());
    assertEquals(2, list.adapter.getItemViewType(2));
    assertEquals("Total: 3, Remaining: 1", text(row(list, 2), ViewIds.more_status));
    assertEquals(View.VISIBLE, row(list, 0).findViewById(ViewIds.icon).getVisibility());
    // Row 0, dated after 10 January, shows its icon; row 1 keeps the icon's space but hides it as
    // INVISIBLE.
    assertEquals(View.INVISIBLE, row(list, 1).findViewById(ViewIds.icon).getVisibility());

    shadowOf(list.getListView()).performItemClick(2);
    assertEquals(3, list.adapter.getCount());
    // After the next page loads, position 2 holds the third item, no longer of the "more" row's
    // type 2, because none remain.
    assertEquals(1, list.adapter.getItemViewType(2));

    // A letter key returns true, so the list consumes typed keys in order to start a search.
    assertTrue(list.onKeyDown(KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
  }
}
