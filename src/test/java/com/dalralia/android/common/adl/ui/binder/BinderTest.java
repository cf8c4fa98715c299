/*
 * Exercises the binder list against the stub server. setUp seeds two local items in the binderJSON
 * pref and opens the list through the BinderViewController plugin's intent. The first test saves
 * the items to the server, loads them back after dropping the cached user value, clears both and
 * checks the offline toast; serverValue reads what the stub server stored for the demo contact.
 * The second test filters with a search, opens, views and deletes items through the context menu,
 * and sends the list by email. With the seeded items the rows are a header, a no-results row, a
 * separator and the two local items, so positions 3 and 4 are the chair and the lamp.
 */
package com.dalralia.android.common.adl.ui.binder;

import static com.dalralia.android.common.adl.ui.rss.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.IntentFactory;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.adl.ui.init.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The binder (the native plugin of the sample's Binder tab): local items, saved items on the server. */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private BinderListActivity binder;

  @Before
  public void setUp() throws Exception {
    // Prepares the demo app through FeedTestSupport's helper, so the prefs and plugins used below
    // exist.
    AdlApp app = initDemo();
    // as FeedItemActions.addToBinder leaves them
    app.getPrefs().putString("binderJSON", "[{\"title\":\"Chair sheet\",\"link\":\"http://127.0.0.1:8765/files/demo/chair.pdf\"},"
        + "{\"title\":\"Lamp sheet\",\"link\":\"http://127.0.0.1:8765/files/demo/lamp.pdf\",\"detail\":\"<b>Desk</b> lamp\"}]");
    // createIntent gets null as its first argument; start is FeedTestSupport's activity builder.
    binder = start(BinderListActivity.class, ((IntentFactory) app.getPlugin("BinderViewController")).createIntent(null, app));
  }

  private String serverValue() throws Exception {
    // The stub server keeps each contact's user values in a properties file under its data
    // directory, with keys that put the account before the name.
    File contact = new File(stub.server().dataDir(), "contacts/demo/5550100.properties");
    java.util.Properties p = new java.util.Properties();
    p.load(Files.newBufferedReader(contact.toPath()));
    // Returns null if the key was never saved.
    return p.getProperty("demo/binderJSON");
  }

  /**
   * Confirms the latest alert dialog, since clear and delete ask before acting.
   */
  private void clickYes() {
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /** Save merges the local items into binderJSON on the server; load reads them back; clear empties both; offline toasts. */
  @Test
  public void saveLoadAndClearGoThroughTheServer() throws Exception {
    assertEquals(2, binder.adapter.getCatalogItems().size());
    assertEquals(5, binder.adapter.getCount()); // header, "no results", separator, 2 local items
    binder.findViewById(ViewIds.saveButton).performClick();
    // Saving finishes later; once it has, both items are in the saved section and none is left
    // local.
    Screens.waitFor(() -> binder.adapter.getSavedItems().size() == 2);
    assertEquals(0, binder.adapter.getCatalogItems().size());
    assertTrue(serverValue().contains("lamp.pdf"));

    // Drops the cached value so that load has to fetch it from the server again.
    AdlApp.getInstance().getUserInfo().remove("binderJSON");
    binder.findViewById(ViewIds.loadButton).performClick();
    Screens.waitFor(() -> !binder.delegate.isTaskRunning());
    assertEquals(2, binder.adapter.getSavedItems().size());
    assertEquals("Lamp sheet", ((BinderItem) binder.adapter.getItem(2)).title);

    binder.findViewById(ViewIds.clearButton).performClick();
    clickYes();
    // Clear writes an empty JSON array to the server rather than removing the key.
    Screens.waitFor(() -> binder.adapter.getSavedItems().isEmpty());
    assertEquals("[]", serverValue());

    ConnectivityManager cm = (ConnectivityManager) AdlApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, the app sees itself as offline before making any request.
    shadowOf(cm).setActiveNetworkInfo(null);
    // Adds a new local item, so save has something to send.
    AdlApp.getInstance().getPrefs().putString("binderJSON", "[{\"title\":\"Brochure\",\"link\":\"http://127.0.0.1:8765/files/demo/brochure.pdf\"}]");
    binder.findViewById(ViewIds.saveButton).performClick();
    Screens.waitFor(() -> "No network. Unable to save items.".equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Type-to-search filters both sections; items open, show their details and are deleted; the list is emailed as HTML. */
  @Test
  public void listSearchesOpensViewsDeletesAndEmails() throws Exception {
    binder.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "desk"));
    // Only the lamp matches "desk", through its detail text, since neither title contains the
    // word.
    assertEquals(4, binder.adapter.getCount()); // header, "no results", separator, the lamp
    assertEquals("Lamp sheet", ((BinderItem) binder.adapter.getItem(3)).title);
    assertEquals(android.view.View.VISIBLE, binder.findViewById(ViewIds.resultsLabelBar).getVisibility());
    binder.findViewById(ViewIds.refreshButton).performClick();
    assertEquals(5, binder.adapter.getCount());

    // Row 3 is the chair sheet; Open starts a viewer with its link.
    choose(binder, contextMenu(binder, binder.getListView(), 3), ViewIds.menuOpen);
    assertEquals("http://127.0.0.1:8765/files/demo/chair.pdf", shadowOf(binder).getNextStartedActivity().getStringExtra("url"));
    // Row 4 is the lamp sheet; View starts its detail screen.
    choose(binder, contextMenu(binder, binder.getListView(), 4), ViewIds.menuView);
    ViewBinderItemActivity view = start(ViewBinderItemActivity.class, shadowOf(binder).getNextStartedActivity());
    assertEquals("Lamp sheet", ((TextView) view.findViewById(ViewIds.titleText)).getText().toString());
    // The detail screen's add-item button opens the item's link in the web activity.
    view.findViewById(ViewIds.addItemButton).performClick();
    Intent web = shadowOf(view).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/lamp.pdf", web.getStringExtra("url"));

    // Deleting row 3 asks for confirmation, then removes the chair and leaves the lamp as the only
    // local item.
    choose(binder, contextMenu(binder, binder.getListView(), 3), ViewIds.menuDelete);
    clickYes();
    Screens.waitFor(() -> binder.adapter.getCatalogItems().size() == 1);
    assertEquals("Lamp sheet", binder.adapter.getCatalogItems().get(0).title);

    // unsaved items: "No" sends the list as it is
    binder.findViewById(ViewIds.emailButton).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Runs the posted work so the email chooser has been started before it is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent mail = shadowOf(binder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/html", mail.getType());
    assertEquals("Your Personalized Brochure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Demo User has sent you a customized e-brochure"));
    assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Lamp sheet"));
  }
}
