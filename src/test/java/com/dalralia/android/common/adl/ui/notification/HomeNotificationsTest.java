package com.dalralia.android.common.adl.ui.notification;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.time.Instant;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.adl.ui.init.LauncherActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notifications on the home screen: viewing them, and the checks the home screen runs while it
 * is in front (dialogs 1 to 3).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNotificationsTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private AdlApp app;

  @Before
  public void setUp() {
    app = AdlApp.getInstance();
    prefs("account", "demo", "appname", "demo");
  }

  /** Waits for the shown dialog with this title. */
  private static AlertDialog dialog(String title) {
    AlertDialog[] shown = new AlertDialog[1];
    waitFor(() -> {
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))
          && (shown[0] = d) != null;
    });
    return shown[0];
  }

  /** Presses a button of the dialog; the dialog runs the listener through the main looper. */
  private static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String message(AlertDialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  private static void drainStarted(HomeActivity home) {
    while (shadowOf(home).getNextStartedActivity() != null) {
      // what home started on its own
    }
  }

  /** A page changed at noon (GMT), after the morning's enquiry, is offered as new. */
  @Test
  public void aPageChangedAtNoonIsNew() {
    app.getPrefs().putLong("notificationslastenquired.notifications", Instant.parse("2025-01-13T06:00:00Z").toEpochMilli());
    new File(stub.server().dataDir(), "fonepages/demo/notifications.txt").setLastModified(Instant.parse("2025-01-13T12:30:00Z").toEpochMilli());
    Robolectric.buildActivity(HomeActivity.class, startHome()).setup();
    dialog("Notification");
  }

  /**
   * Dialog 1's Yes and the nav-bar button open the page: a feed in the notification layout with the
   * previous view time, any other page as HTML; each view stores its time and clears notification 1.
   */
  @Test
  public void viewingNotificationsOpensTheFeedOrThePage() {
    HomeActivity home = open(startHome());
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.notify(1, new Notification());
    drainStarted(home);

    press(dialog("Notification"), DialogInterface.BUTTON_POSITIVE);
    Intent feed = nextStarted(home, RssFeedListActivity.class);
    assertEquals("notificationLayout", feed.getStringExtra("layout"));
    assertEquals(0L, feed.getLongExtra("lastViewedTime", -1));
    assertTrue(feed.getStringExtra("feedData").startsWith("<rss"));
    long viewed = app.getPrefs().getLong("notificationslastviewed.notifications");
    assertTrue(viewed > 0);
    assertEquals(0, shadowOf(manager).size());

    home.findViewById(ViewIds.notificationButton).performClick();
    feed = nextStarted(home, RssFeedListActivity.class);
    assertEquals(viewed, feed.getLongExtra("lastViewedTime", -1));

    writeData(stub.server().dataDir(), "fonepages/demo/notifications.txt", "<p>Nothing new</p>");
    home.findViewById(ViewIds.notificationButton).performClick();
    Intent page = nextStarted(home, WebActivity.class);
    assertEquals("<p>Nothing new</p>", page.getStringExtra("html"));
  }

  /**
   * Each pass while home is in front: the unread icon and dialog 1 for an unseen page; dialog 2 for
   * a new app version ("Update Now" opens its URL); dialog 3 for new content ("Yes" clears the data
   * and starts again). An answered dialog is not offered again for its version.
   */
  @Test
  public void homeChecksOfferNotificationsAndNewVersions() {
    Intent homeIntent = startHome();
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
    HomeActivity home = controller.get();
    press(dialog("Notification"), DialogInterface.BUTTON_NEGATIVE);
    assertTrue(app.getPrefs().getLong("notificationslastenquired.notifications") > 0);
    ImageButton button = (ImageButton) home.findViewById(ViewIds.notificationButton);
    waitFor(() -> button.getDrawable() != null
        && shadowOf(button.getDrawable()).getCreatedFromResId() == ResourceIds.notificationsUnread);

    writeData(stub.server().dataDir(), "fonepages/demo/appversion.txt",
        "2.0|http://127.0.0.1:8765/files/demo/update.html|Fixes");
    writeData(stub.server().dataDir(), "fonepages/demo/demo_cacheinfo.txt", "2|New menus");
    drainStarted(home);
    controller.pause().resume();
    AlertDialog update = dialog("Update Available");
    assertTrue(message(update), message(update).startsWith("Fixes\n\nLatest app version is (2.0)."));
    press(update, DialogInterface.BUTTON_POSITIVE);
    assertEquals("2.0", app.getPrefs().getString("dialogAppUpdatedLastShownVersion", null));
    Intent view = nextStarted(home);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://127.0.0.1:8765/files/demo/update.html", view.getDataString());
    assertTrue(home.isFinishing());
    controller.pause();

    controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
    home = controller.get();
    drainStarted(home);
    AlertDialog content = dialog("Notice");
    assertEquals("New menus", message(content));
    press(content, DialogInterface.BUTTON_POSITIVE);
    assertEquals("2", app.getPrefs().getString("dialogAdlUpdatedLastShownVersion", null));
    Intent restart = nextStarted(home, LauncherActivity.class);
    assertEquals(2002, restart.getIntExtra("op", 0));
    assertTrue(restart.getBooleanExtra("flush", false));
    controller.pause();
  }
}
