/*
 * Runs the "ProductView" plugin against the stub's product API, reached through the applet's
 * serviceEndpoint. TopProductsActivity, opened from the "shop" screen, lists the products by name;
 * its second scope button regroups them under disabled category header rows. Tapping a product
 * opens either the ADL screen named by its SCREEN_ID or ProductDetailsActivity. The details screen
 * loads its content asynchronously, opens web pages given as html, and opens a data-sheet list. A
 * code the service answers with "Failed" shows an error panel in place of the details.
 */
package com.dalralia.android.common.adl.ui.products;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "ProductView" plugin against the stub's product API (stubs/data/products/demo/demo.json). */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {
  /**
   * The serviceEndpoint points at the stub's products path, and the "welcome" web screen exists so
   * that a product's SCREEN_ID has a screen to open.
   */
  private static final String ADL = "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Demo\" shortname=\"main\" serviceEndpoint=\"http://127.0.0.1:8765/products\">"
      + "<screens type=\"grid3\" title=\"Demo\">"
      + "<screen id=\"welcome\" name=\"Welcome\" type=\"web\" url=\"http://127.0.0.1:8765/files/demo/welcome.html\"/>"
      + "<screen id=\"shop\" name=\"Shop\" type=\"native\" url=\"ProductView\"/>"
      + "</screens></applet></app>";

  @Rule public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    initApp(ADL, "Demo");
    // Resets the shared JsonClient instance after initApp in every test, so each test starts with
    // a fresh client.
    JsonClient.resetInstance();
  }

  private static String name(ListView list, int position) {
    // Every row, header rows included, is a Product; a header row's getWebName is its category
    // name, such as "Furniture".
    return ((Product) list.getAdapter().getItem(position)).getWebName();
  }

  /** All products by name, or grouped under category headers; a tap opens SCREEN_ID's screen or the details. */
  @Test
  public void listsAllOrByCategoryAndOpensScreenOrDetails() throws Exception {
    AdlApp app = AdlApp.getInstance();
    Intent intent = app.createScreenIntent(app, app.getAdlGroup().getSection("shop"));
    TopProductsActivity top = Robolectric.buildActivity(TopProductsActivity.class, intent).setup().get();
    ListView list = top.getListView();
    // Waits for the three products to load; the asserted order is alphabetical by name.
    waitFor(() -> list.getAdapter().getCount() == 3);
    assertEquals("Desk lamp|Office chair|Welcome pack", name(list, 0) + "|" + name(list, 1) + "|" + name(list, 2));

    // The regrouping happens without waiting, on data already loaded. The three products plus
    // three headers give 6 rows: Furniture, Office chair, Info, Welcome pack, Lighting, Desk lamp.
    top.findViewById(ViewIds.scopeTwoButton).performClick();
    assertEquals(6, list.getAdapter().getCount());
    assertEquals("Furniture", name(list, 0));
    // Header rows report themselves disabled, so they take no clicks.
    assertEquals(false, list.getAdapter().isEnabled(0));
    assertEquals("Office chair", name(list, 1));
    assertEquals("Lighting|Desk lamp", name(list, 4) + "|" + name(list, 5));

    // "Welcome pack" (Info) has SCREEN_ID welcome
    list.performItemClick(null, 3, 3);
    // A product with a SCREEN_ID opens that ADL screen, here the web screen "welcome", instead of
    // the details screen.
    Intent screen = shadowOf(top).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), screen.getComponent().getClassName());
    assertEquals("welcome", screen.getStringExtra("adlScreen"));

    // Office chair, at row 1, has no SCREEN_ID, so it opens the details screen with its code and
    // name as extras.
    list.performItemClick(null, 1, 1);
    Intent details = shadowOf(top).getNextStartedActivity();
    assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals("P200", details.getStringExtra("code"));
    assertEquals("Office chair", details.getStringExtra("webName"));
  }

  /** Overview, specifications and features open as pages; the data sheets list opens each sheet. */
  @Test
  public void detailsOpenTheirPagesAndDataSheets() throws Exception {
    // The extras supply the code, name and description directly, the same values a list tap would
    // pass.
    Intent intent = new Intent().putExtra("code", "P200").putExtra("webName", "Office chair")
        .putExtra("descr", "A chair with lumbar support.");
    ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
    // The data sheets button turns visible only after the details load, and by then the loading
    // indicator must be GONE.
    waitFor(() -> details.findViewById(ViewIds.dataSheetsButton).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, details.findViewById(ViewIds.loadingIndicator).getVisibility());

    details.findViewById(ViewIds.specificationsButton).performClick();
    Intent specs = shadowOf(details).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), specs.getComponent().getClassName());
    assertEquals("Specifications", specs.getStringExtra("title"));
    // Each page's content is passed as an html extra to WebActivity, rather than as a url.
    assertEquals("<ul><li>Height 95-110 cm</li></ul>", specs.getStringExtra("html"));
    details.findViewById(ViewIds.featuresButton).performClick();
    assertEquals("<ul><li>Adjustable arms</li></ul>", shadowOf(details).getNextStartedActivity().getStringExtra("html"));

    details.findViewById(ViewIds.dataSheetsButton).performClick();
    Intent sheetsIntent = shadowOf(details).getNextStartedActivity();
    assertEquals(DataSheetsActivity.class.getName(), sheetsIntent.getComponent().getClassName());
    // The sheet list is built from the very intent the details screen started, so it sees exactly
    // what that screen passed.
    DataSheetsActivity sheets = Robolectric.buildActivity(DataSheetsActivity.class, sheetsIntent).setup().get();
    assertEquals(2, sheets.getListView().getAdapter().getCount());
    sheets.getListView().performItemClick(null, 0, 0);
    Intent sheet = shadowOf(sheets).getNextStartedActivity();
    assertEquals("Chair assembly", sheet.getStringExtra("title"));
    assertEquals("http://127.0.0.1:8765/files/demo/chair-assembly.pdf", sheet.getStringExtra("url"));
  }

  /** A "Failed" reply of the service shows the error instead of the details. */
  @Test
  public void failedReplyShowsTheError() throws Exception {
    // P999 is a code for which the stub's service answers with a "Failed" reply.
    ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
        new Intent().putExtra("code", "P999")).setup().get();
    // On failure, the error container becomes visible and the details container stays GONE.
    waitFor(() -> details.findViewById(ViewIds.errorContainer).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, details.findViewById(ViewIds.detailsContainer).getVisibility());
    assertEquals("Service is down.  Please try later.",
        ((TextView) details.findViewById(ViewIds.errorMessage)).getText().toString());
  }
}
