/*
 * Drives the content screen "library" of the sample ADL in Robolectric against the stub server's
 * content service. start() loads the sample ADL into the app, with any text edits applied, and
 * documents() opens the node list for term 10 and waits for its nodes to arrive. pick() taps a row
 * and chooses an item from the context menu dialog that opens. Tests change what the server
 * returns by rewriting node property files through node() and saveNode(). Such edits must come
 * before the list loads if they are to show in it.
 */
package com.dalralia.android.common.adl.ui.drupal;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivityTest;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.ui.view.IconGridLayout;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The content screen "library" of the sample ADL against the stub server's XML-RPC content service. */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowserTest {
  /**
   * The brochure node gets this icon from its own term. singleContentTypeSkipsTheGrid also deletes
   * this URL and the comma after it from the ADL text.
   */
  private static final String PDF_ICON = "http://127.0.0.1:8765/files/demo/icon-pdf.png";
  /**
   * Passed as the list's contentIconUrl extra. It differs from PDF_ICON, so the icon assertion can
   * tell a node's own term icon from the list's icon.
   */
  private static final String DEFAULT_ICON = "http://127.0.0.1:8765/files/demo/icon-list.png";

  /**
   * nodeFile() resolves paths inside this rule's server data directory, so property edits change
   * what the served content service returns.
   */
  @Rule public final StubServerRule stub = new StubServerRule();

  /**
   * Set only by start(). Every helper that reads app needs start() to have run first.
   */
  private AdlApp app;

  /** Loads the sample ADL, with each (text, replacement) pair of edits applied, and the demo user. */
  private void start(String... edits) throws IOException {
    // The file is read fresh on each call, so one test's edits never carry into another test.
    String adl = new String(Files.readAllBytes(Paths.get("stubs/data/adl/demo/demo.xml")), StandardCharsets.UTF_8);
    // Edits come in (text, replacement) pairs. An odd count throws at edits[i + 1]. For example,
    // start("a", "b") runs the loop once, with i = 0.
    for (int i = 0; i < edits.length; i += 2) {
      // A test whose search text is no longer in the sample ADL fails here, with that text as the
      // message, instead of running on an unedited ADL.
      assertTrue(edits[i], adl.contains(edits[i]));
      // String.replace changes every occurrence, not only the first.
      adl = adl.replace(edits[i], edits[i + 1]);
    }
    app = initApp(adl, "Demo");
    // The feedback test expects this value, URL-encoded, as the email parameter of its page URL.
    app.getPrefs().putString("email", "demo@example.com");
  }

  private Intent intent(Class<?> activity) {
    // Every activity in these tests is tied to the ADL screen "library" through this extra. The
    // grid test checks that the extra is passed on.
    return new Intent(app, activity).putExtra("adlScreen", "library");
  }

  /** The node list of the "Documents" type, once its nodes are in. */
  private DrupalNodeListActivity documents() throws InterruptedException {
    DrupalNodeListActivity list = Robolectric.buildActivity(DrupalNodeListActivity.class,
        intent(DrupalNodeListActivity.class).putExtra("title", "Documents").putExtra("contentTid", "10")
            .putExtra("contentIconUrl", DEFAULT_ICON)).setup().get();
    // Loading finishes off the main thread, so the test polls. getNodes() stays null until nodes
    // arrive, and after a server fault it stays null (see aServerFaultShowsInTheErrorPanel).
    waitFor(() -> list.adapter.getNodes() != null);
    return list;
  }

  /**
   * Titles come back in adapter order, so they reflect the current sort and search filter.
   */
  private static List<String> titles(DrupalNodeListActivity list) {
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < list.adapter.getCount(); i++) {
      titles.add(((DrupalNode) list.adapter.getItem(i)).getTitle());
    }
    return titles;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Each node is a Java properties file under drupal/nodes in the server's data directory.
   */
  private Properties node(String nid) throws IOException {
    Properties p = new Properties();
    try (FileReader in = new FileReader(nodeFile(nid))) {
      p.load(in);
    }
    return p;
  }

  /**
   * store() rewrites the whole file, so a copy saved under another nid adds a new node (see
   * sortsAndSearch).
   */
  private void saveNode(String nid, Properties p) throws IOException {
    try (FileWriter out = new FileWriter(nodeFile(nid))) {
      p.store(out, null);
    }
  }

  private File nodeFile(String nid) {
    return new File(stub.server().dataDir(), "drupal/nodes/" + nid + ".properties");
  }

  /** Taps the row: its context menu (a dialog of the visible items) opens; picks the item, if shown. */
  private static boolean pick(DrupalNodeListActivity list, int row, int itemId) {
    // This makes the ListView create its row views, so performItemClick has a row to click.
    shadowOf(list.getListView()).populateItems();
    shadowOf(list.getListView()).performItemClick(row);
    // The row's context menu appears as an AlertDialog whose list items are MenuItems. Matching is
    // by item id, not by position.
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
        shadowOf(menu).clickOnItem(i);
        return true;
      }
    }
    // The menu is closed when the item is missing, so a hidden action gives false and leaves no
    // menu open.
    menu.dismiss();
    return false;
  }

  @Test
  public void contentTypesGridOpensTheNodeListOfTheTappedType() throws Exception {
    start();
    DrupalActivity library = Robolectric.buildActivity(DrupalActivity.class,
        intent(DrupalActivity.class).putExtra("title", "Library")).setup().get();
    IconGridLayout grid = (IconGridLayout) library.findViewById(ViewIds.icon_grid);
    // The grid's third cell has no label, so it shows up as null.
    assertEquals("[Documents, Videos, null]", HomeActivityTest.labels(grid).toString());

    ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
    Intent next = shadowOf(library).getNextStartedActivity();
    assertEquals(DrupalNodeListActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Videos", next.getStringExtra("title"));
    assertEquals("11", next.getStringExtra("contentTid"));
    assertEquals("http://127.0.0.1:8765/files/demo/icon-video.png", next.getStringExtra("contentIconUrl"));
    assertEquals("library", next.getStringExtra("adlScreen"));
  }

  @Test
  public void singleContentTypeSkipsTheGrid() throws Exception {
    // These edits cut the type list down to "Documents" with tid 10 and remove the PDF icon entry.
    // With only one type left, DrupalActivity finishes and goes straight to that type's list.
    start("\"Documents,Videos\" contenttypetids=\"10,11\"", "\"Documents\" contenttypetids=\"10\"",
        PDF_ICON + ",", "");
    DrupalActivity library = Robolectric.buildActivity(DrupalActivity.class, intent(DrupalActivity.class)).setup().get();
    assertTrue(library.isFinishing());
    assertEquals("10", shadowOf(library).getNextStartedActivity().getStringExtra("contentTid"));
  }

  @Test
  public void nodeListShowsTheScreensNodesWithMarkersRatingsAndViews() throws Exception {
    start();
    // Unix seconds, the unit the node files use for created and changed.
    long now = System.currentTimeMillis() / 1000;
    Properties prices = node("103");
    // The price list is created and changed one day ago, so it shows "New". The brochure was only
    // changed, two days ago, so it shows "Updated".
    prices.setProperty("created", "" + (now - 86400));
    prices.setProperty("changed", "" + (now - 86400));
    saveNode("103", prices);
    Properties brochure = node("101");
    brochure.setProperty("changed", "" + (now - 2 * 86400));
    saveNode("101", brochure);

    DrupalNodeListActivity list = documents();
    // Only the applet's "Documents" nodes: the sticky one and the video are left out; newest first.
    assertEquals("[Price list (staff only), Product brochure]", titles(list).toString());
    assertTrue(((DrupalNode) list.adapter.getItem(0)).isSecureDocument());
    DrupalNode node = (DrupalNode) list.adapter.getItem(1);
    assertFalse(node.isSecureDocument());
    // The icon comes from the node's source-content-type term.
    assertEquals(PDF_ICON, node.getIconUrl());

    // A null convertView makes the adapter build a fresh row.
    View row = list.adapter.getView(1, null, list.getListView());
    assertEquals("Updated", text(row, ViewIds.node_recency));
    assertEquals("Product brochure", text(row, ViewIds.node_title));
    assertEquals("The full range in eight pages.", text(row, ViewIds.node_summary));
    // The brochure's stored votes 80 and 100 average 90, which shows as 4.5 stars. Each star is
    // worth 20 (see aNodeIsRatedOnce).
    assertEquals("(2 ratings) 12 views", text(row, ViewIds.node_stats));
    assertEquals(4.5f, ((RatingBar) row.findViewById(ViewIds.node_rating)).getRating(), 0.01f);
    assertEquals("New", text(list.adapter.getView(0, null, list.getListView()), ViewIds.node_recency));
  }

  @Test
  public void screenFilterTermsNarrowTheQuery() throws Exception {
    // With filtertids 30 on the screen, only the price list is left in the results.
    start("id=\"library\"", "id=\"library\" filtertids=\"30\"");
    assertEquals("[Price list (staff only)]", titles(documents()).toString());
  }

  @Test
  public void cachedListShowsAtOnceAndRefreshReloadsIt() throws Exception {
    start();
    // This first load fills the node cache for tid 10. The title is changed on the server only
    // afterwards.
    documents();
    Properties brochure = node("101");
    brochure.setProperty("title", "Product brochure 2027");
    saveNode("101", brochure);

    DrupalNodeListActivity cached = Robolectric.buildActivity(DrupalNodeListActivity.class,
        intent(DrupalNodeListActivity.class).putExtra("contentTid", "10")).setup().get();
    // Read with no waitFor: the cached list shows at once, still with the old title.
    assertEquals("[Price list (staff only), Product brochure]", titles(cached).toString());

    cached.findViewById(ViewIds.refresh_button).performClick();
    waitFor(() -> titles(cached).contains("Product brochure 2027"));
    // The reloaded list replaced the cached one.
    List<DrupalNode> recached = new DrupalNodeService(app.getAdlGroup().getScreenById("library")).loadNodes("10");
    assertEquals("Product brochure 2027", recached.get(recached.size() - 1).getTitle());
  }

  @Test
  public void sortsAndSearch() throws Exception {
    start();
    // Starts from the brochure's properties and saves them as node 105, a new node with its own
    // title, summary, creation time, 3 views and a single vote of 100.
    Properties report = node("101");
    report.setProperty("title", "Annual report");
    report.setProperty("summary", "Figures for the year.");
    report.setProperty("created", "1736500000");
    report.setProperty("pageviews", "3");
    report.setProperty("votes", "100");
    saveNode("105", report);
    DrupalNodeListActivity list = documents();
    assertEquals("[Price list (staff only), Annual report, Product brochure]", titles(list).toString());

    Spinner sort = (Spinner) list.findViewById(ViewIds.sort_spinner);
    // Position 0 gives title order: Annual, Price, Product.
    sort.getOnItemSelectedListener().onItemSelected(sort, null, 0, 0);
    assertEquals("[Annual report, Price list (staff only), Product brochure]", titles(list).toString());
    // Position 1 orders by views: brochure 12, report 3, then the price list.
    sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
    assertEquals("[Product brochure, Annual report, Price list (staff only)]", titles(list).toString());
    // Position 2 orders by rating: the report's single 100 beats the brochure's average of 90.
    sort.getOnItemSelectedListener().onItemSelected(sort, null, 2, 2);
    assertEquals("[Annual report, Product brochure, Price list (staff only)]", titles(list).toString());

    // The search matches the summary "Figures for the year." without regard to case. The counter
    // text echoes the query as typed.
    list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "FIGURES"));
    assertEquals("[Annual report]", titles(list).toString());
    assertEquals("1 results for \"FIGURES\"", ((TextView) list.findViewById(ViewIds.search_results_text)).getText().toString());
    // A typed letter starts the search.
    assertTrue(list.onKeyDown(KeyEvent.KEYCODE_F, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F)));
  }

  @Test
  public void openCountsAPageViewAndOpensTheNodesUrl() throws Exception {
    start();
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_open));
    // The page view is recorded before WebActivity starts, and both happen off the main thread, so
    // the test polls.
    waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
    Intent web = shadowOf(list).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/brochure.pdf", web.getStringExtra("url"));
    assertEquals("Product brochure", web.getStringExtra("title"));
    // The brochure's page views go from 12 to 13 on the server, and the adapter's node shows 13 as
    // well.
    assertEquals("13", node("101").getProperty("pageviews"));
    assertEquals(13, ((DrupalNode) list.adapter.getItem(1)).getPageViews());
  }

  @Test
  public void aNodeIsRatedOnce() throws Exception {
    start();
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_rate));
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((RatingBar) dialog.findViewById(ViewIds.ratingBar)).setRating(4);
    ((Button) dialog.findViewById(ViewIds.ratingSaveButton)).performClick();
    waitFor(() -> ((DrupalNode) list.adapter.getItem(1)).getRatingCount() == 3);
    assertEquals(260 / 3.0, ((DrupalNode) list.adapter.getItem(1)).getRating(), 0.01);
    assertEquals("80,100,80", node("101").getProperty("votes"));

    // A second rating attempt shows the toast instead of the dialog.
    assertTrue(pick(list, 1, ViewIds.menu_rate));
    assertEquals("You have already posted a rating for this content", ShadowToast.getTextOfLatestToast());
    int ratingDialogs = 0;
    // Context menus are AlertDialogs and the rating dialog is not, so this loop counts only rating
    // dialogs. Exactly one must ever have opened.
    for (Dialog shown : ShadowDialog.getShownDialogs()) {
      ratingDialogs += shown instanceof AlertDialog ? 0 : 1;
    }
    assertEquals(1, ratingDialogs);
  }

  @Test
  public void infoShowsTheNodesDetails() throws Exception {
    start();
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_show_info));
    Intent info = shadowOf(list).getNextStartedActivity();
    ViewDrupalNodeActivity view = Robolectric.buildActivity(ViewDrupalNodeActivity.class, info).setup().get();
    assertEquals("Product brochure", view.getTitle().toString());
    assertEquals("The full range in eight pages.", text(view.getWindow().getDecorView(), ViewIds.node_summary));
    assertEquals("Published: Jan 1, 2025, 9:00 AM", text(view.getWindow().getDecorView(), ViewIds.node_published));
    assertEquals("(2 ratings) 12 views", text(view.getWindow().getDecorView(), ViewIds.node_stats));
  }

  @Test
  public void mediaLinkIsEmailedButNotForSecureDocuments() throws Exception {
    start();
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_media));
    // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
    Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Product brochure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Please click on the following link to view the document.\nhttp://127.0.0.1:8765/files/demo/brochure.pdf",
        mail.getStringExtra(Intent.EXTRA_TEXT));

    // Row 0 is the secure price list, whose menu has no media item.
    assertFalse(pick(list, 0, ViewIds.menu_media));
  }

  @Test
  public void feedbackOpensTheScreensFeedbackPage() throws Exception {
    start();
    // This value becomes the phone parameter of the feedback URL.
    app.getPrefs().putString("mobile", "5550100");
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_feedback));
    Intent web = shadowOf(list).getNextStartedActivity();
    // The title and the email are form-encoded: a space becomes "+" and "@" becomes "%40".
    assertEquals("http://127.0.0.1:8765/form/web?info=Product+brochure&email=demo%40example.com&phone=5550100",
        web.getStringExtra("url"));
  }

  @Test
  public void addToBinderStoresTheNodeButNotSecureDocuments() throws Exception {
    start();
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_add_to_binder));
    // The binder is a JSON array kept in the prefs under "binderJSON". Its first entry is the node
    // just added.
    JSONObject entry = new JSONArray(app.getPrefs().getString("binderJSON", null)).getJSONObject(0);
    assertEquals("Product brochure", entry.getString("title"));
    assertEquals("http://127.0.0.1:8765/files/demo/brochure.pdf", entry.getString("link"));
    assertEquals("Documents", entry.getString("type"));
    assertEquals(PDF_ICON, entry.getString("icon"));
    assertEquals("The full range in eight pages.", entry.getString("detail"));

    // The secure price list row offers no binder item.
    assertFalse(pick(list, 0, ViewIds.menu_add_to_binder));
  }

  @Test
  public void aServerFaultShowsInTheErrorPanel() throws Exception {
    // A wrong API key makes the content service answer with a fault.
    start("drupalapikey=\"demo-shared-key\"", "drupalapikey=\"wrong-key\"");
    DrupalNodeListActivity list = Robolectric.buildActivity(DrupalNodeListActivity.class,
        intent(DrupalNodeListActivity.class).putExtra("contentTid", "10")).setup().get();
    waitFor(() -> list.findViewById(ViewIds.error_panel).getVisibility() == View.VISIBLE);
    // The XmlRpcFault counts as an internal error.
    assertTrue(((TextView) list.findViewById(ViewIds.error_text)).getText().toString().startsWith("Internal error #"));
    // On error, the content view is hidden, the error panel is shown, and the adapter keeps no
    // nodes.
    assertEquals(View.GONE, list.findViewById(ViewIds.content).getVisibility());
    assertNull(list.adapter.getNodes());
  }

  @Test
  public void actionsNeedTheScreensLicence() throws Exception {
    // With acl "staff" on the screen, the demo user's actions are refused with a licence toast.
    start("id=\"library\"", "id=\"library\" acl=\"staff\"");
    DrupalNodeListActivity list = documents();
    assertTrue(pick(list, 1, ViewIds.menu_open));
    assertEquals("Access Denied: this needs a valid license.", ShadowToast.getTextOfLatestToast());
    waitFor(() -> true);
    // Nothing was started, and the page view count stayed at 12, where a permitted open would have
    // made it 13.
    assertNull(shadowOf(list).getNextStartedActivity());
    assertEquals("12", node("101").getProperty("pageviews"));
  }
}
