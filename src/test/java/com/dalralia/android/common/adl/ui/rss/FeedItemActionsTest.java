/*
 * Exercises the actions on a single feed item. A context menu is built for a row position, an item
 * is chosen from it, and next checks the activity that was started. The tests cover opening a web
 * link with sharing enabled, sharing by email, Facebook and Twitter, adding to the binder stored
 * in the "binderJSON" preference, and the open button of the details screen. They also cover
 * video-feed links, hidden share items on secure documents, and a licence gate on a restricted
 * screen. Row positions index the grouped adapter, so header rows count.
 */
package com.dalralia.android.common.adl.ui.rss;

import static com.dalralia.android.common.adl.ui.rss.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.DownloadPdfActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The actions on a feed item (its context menu and details screen), the secure-document and licence gates. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemActionsTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    // Sets the demo account and mobile, initialises the app and user data, and selects the "Demo"
    // applet, so screen(...) can find the feed screens.
    initDemo();
  }

  /**
   * Takes the next started activity and checks its class; each call consumes one intent, so the
   * checks must follow the order in which the actions fire.
   */
  private static Intent next(android.app.Activity activity, Class<?> expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  private static boolean visible(Menu menu, int id) {
    // findItem must find the id, so only items the list actually added to the menu can be checked.
    return menu.findItem(id).isVisible();
  }

  /** Open (web link with sharing), details, email, Facebook, Twitter and add to the binder. */
  @Test
  public void itemActionsOpenShareAndAddToTheBinder() throws Exception {
    RssFeedListActivity list = feedList(screen("documents"));
    // In the grouped documents list, position 2 is "Chair sheet", after "Company brochure" and the
    // "Products" header.
    ContextMenuBuilder menu = contextMenu(list, list.getListView(), 2);
    assertEquals("Chair sheet", menu.getHeaderTitle().toString());
    assertEquals("Add to My Binder", menu.findItem(ViewIds.menuAddToBinder).getTitle().toString());

    choose(list, menu, ViewIds.menuOpen);
    Intent open = next(list, WebActivity.class);
    assertEquals("http://127.0.0.1:8765/files/demo/chair.pdf", open.getStringExtra("url"));
    assertTrue(open.getBooleanExtra("enableSharing", false));

    choose(list, menu, ViewIds.menuShareViaEmail);
    // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser intent wraps
    // its target.
    Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Chair sheet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://127.0.0.1:8765/files/demo/chair.pdf"));
    choose(list, menu, ViewIds.menuShareViaFacebook);
    // The item link is URL-encoded into the Facebook sharer query.
    assertTrue(next(list, WebActivity.class).getStringExtra("url").startsWith("http://m.facebook.com/sharer.php?u=http%3A%2F%2F127.0.0.1"));
    choose(list, menu, ViewIds.menuShareViaTwitter);
    // The title is form-encoded into the Twitter query, with its space written as "+".
    assertTrue(next(list, WebActivity.class).getStringExtra("url").startsWith("http://twitter.com/intent/tweet?text=Chair+sheet&url="));

    choose(list, menu, ViewIds.menuAddToBinder);
    assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
    // The binder is a JSON array in prefs; only the file name of the first entry's link is
    // compared, because the host part is stripped.
    assertEquals("chair.pdf", new JSONArray(AdlApp.getInstance().getPrefs().getString("binderJSON", null))
        .getJSONObject(0).getString("link").replaceAll(".*/", ""));

    choose(list, menu, ViewIds.menuViewDetails);
    // Starts the details activity from the intent the list fired, just as the system would.
    ViewRssFeedItemActivity details = start(ViewRssFeedItemActivity.class, next(list, ViewRssFeedItemActivity.class));
    assertEquals("Chair sheet", details.getTitle().toString());
    details.findViewById(ViewIds.openButton).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/chair.pdf", next(details, WebActivity.class).getStringExtra("url"));
  }

  /** In a video feed an http link downloads, and any other link opens the screen with that id. */
  @Test
  public void videoFeedLinksDownloadAndOtherLinksOpenScreens() throws Exception {
    RssFeedListActivity list = feedList(screen("guides"));
    // In the "guides" video feed the open action is titled "Play", and row 0's http link starts
    // DownloadPdfActivity, not WebActivity.
    ContextMenuBuilder menu = contextMenu(list, list.getListView(), 0);
    assertEquals("Play", menu.findItem(ViewIds.menuOpen).getTitle().toString());
    choose(list, menu, ViewIds.menuOpen);
    assertEquals("http://127.0.0.1:8765/files/demo/chair-assembly.pdf", next(list, DownloadPdfActivity.class).getStringExtra("url"));
    // Row 2's link is not an http URL, so opening it starts the ADL screen with that id,
    // "welcome".
    choose(list, contextMenu(list, list.getListView(), 2), ViewIds.menuOpen);
    assertEquals("welcome", next(list, WebActivity.class).getStringExtra("adlScreen"));
  }

  /** A document whose security term is the applet's securedocumenttid can be opened but not shared or kept. */
  @Test
  public void secureDocumentsAreNotSharedOrAddedToTheBinder() throws Exception {
    RssFeedListActivity list = feedList(screen("documents"));
    // Row 5 is "Price list", under the "Sales" header; its share and binder items stay in the menu
    // but are made invisible.
    ContextMenuBuilder menu = contextMenu(list, list.getListView(), 5);
    assertEquals("Price list", menu.getHeaderTitle().toString());
    assertTrue(visible(menu, ViewIds.menuOpen));
    assertFalse(visible(menu, ViewIds.menuShareViaEmail));
    assertFalse(visible(menu, ViewIds.menuShareViaFacebook));
    assertFalse(visible(menu, ViewIds.menuShareViaTwitter));
    assertFalse(visible(menu, ViewIds.menuAddToBinder));
  }

  /**
   * On a screen the user's roles don't reach (and no valid licence), item actions are refused with a
   * message, except for items with the full-access term, also from their details screen.
   */
  @Test
  public void licenceGateRefusesItemsWithoutFullAccess() throws Exception {
    // "staffdocs" is a screen the demo user's roles do not reach, with no valid licence either.
    RssFeedListActivity list = feedList(screen("staffdocs"));
    // Opening row 2 is refused with a toast.
    choose(list, contextMenu(list, list.getListView(), 2), ViewIds.menuOpen);
    assertEquals("Access Denied: this needs a valid license.", ShadowToast.getTextOfLatestToast());
    choose(list, contextMenu(list, list.getListView(), 2), ViewIds.menuAddToBinder);
    // The binder attempt is also refused: it starts nothing and leaves the binderJSON preference
    // absent.
    assertNull(shadowOf(list).getNextStartedActivity());
    assertNull(AdlApp.getInstance().getPrefs().getString("binderJSON", null));

    // Row 3, the lamp sheet, carries the full-access term, so it opens both from the menu and from
    // its details screen.
    ContextMenuBuilder lamp = contextMenu(list, list.getListView(), 3);
    choose(list, lamp, ViewIds.menuOpen);
    assertEquals("http://127.0.0.1:8765/files/demo/lamp.pdf", next(list, WebActivity.class).getStringExtra("url"));
    choose(list, lamp, ViewIds.menuViewDetails);
    ViewRssFeedItemActivity details = start(ViewRssFeedItemActivity.class, next(list, ViewRssFeedItemActivity.class));
    details.findViewById(ViewIds.openButton).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/lamp.pdf", next(details, WebActivity.class).getStringExtra("url"));
  }
}
