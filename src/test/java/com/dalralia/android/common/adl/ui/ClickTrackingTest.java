package com.dalralia.android.common.adl.ui;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.errors.DataQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * Applet open and close clicks go through the SQLite queue to the ADL's beacon; the location the
 * tracker stores travels with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** Opens home on the applet with this short name, as the applet selector does. */
  private static void openApplet(String shortName) {
    Intent intent = new Intent(AdlApp.getInstance(), HomeActivity.class).putExtra("applet", shortName);
    Robolectric.buildActivity(HomeActivity.class, intent).setup();
  }

  private static List<String> actions(List<Map<String, String>> clicks) {
    List<String> actions = new ArrayList<String>();
    for (Map<String, String> click : clicks) {
      actions.add(click.get("action") + " " + click.get("element"));
    }
    return actions;
  }

  /**
   * Without the user's email nothing is tracked; with it, clicks made while the beacon is down stay
   * queued and go out, in order, with the next ones; each 200 takes its click off the queue.
   */
  @Test
  public void clicksReachTheBeaconAndWaitWhileItIsDown() throws Exception {
    prefs("account", "demo", "appname", "demo", "mobile", "5550100");
    open(startHome());
    openApplet("staff");
    prefs("email", "demo@example.com");

    stub.server().stop();
    openApplet("main");
    DataQueue queue = ClickTracker.getInstance().clickQueue;
    waitFor(() -> queue.peek() != null);
    Thread.sleep(500); // the worker gives up on the refused connection

    StubServer beacon = StubServer.start(new File("stubs/data"), StubServerRule.PORT);
    try {
      openApplet("staff");
      waitFor(() -> beacon.clicks().size() == 4);
      List<Map<String, String>> clicks = beacon.clicks();
      assertEquals(Arrays.asList("close Staff", "open Demo", "close Demo", "open Staff"), actions(clicks));
      Map<String, String> click = clicks.get(1);
      assertEquals("demo", click.get("account"));
      assertEquals("demo", click.get("app"));
      assertEquals("android", click.get("appType"));
      assertEquals("Demo", click.get("applet"));
      assertEquals("5550100", click.get("mobile"));
      assertEquals("demo@example.com", click.get("email"));
      waitFor(() -> queue.peek() == null);
    } finally {
      beacon.stop();
    }
  }

  /** A click that waited in the queue for more than 30 days is dropped; a new one stays. */
  @Test
  public void clicksOlderThanThirtyDaysAreDropped() {
    DataQueue queue = ClickTracker.getInstance().clickQueue;
    queue.enqueue("http://127.0.0.1:8765/beacon?old");
    SQLiteDatabase db = SQLiteDatabase.openDatabase(
        AdlApp.getInstance().getDatabasePath("clickQueue").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("UPDATE queue SET time = time - ?", new Object[] {31L * 24 * 60 * 60 * 1000});
    db.close();
    queue.enqueue("http://127.0.0.1:8765/beacon?new");
    assertEquals("http://127.0.0.1:8765/beacon?new", queue.peek());
  }

  /**
   * While an activity is in front the tracker follows the providers and stores the best fix in the
   * prefs, which the clicks carry; pausing stops the updates.
   */
  @Test
  public void locationUpdatesReachThePrefsAndTheClicks() {
    LocationManager manager = (LocationManager) AdlApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    prefs("account", "demo", "appname", "demo", "mobile", "5550100", "email", "demo@example.com");
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, startHome()).setup();

    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(51.5);
    fix.setLongitude(-0.125);
    fix.setAccuracy(10);
    fix.setTime(System.currentTimeMillis());
    shadowOf(manager).simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(51.5, AdlApp.getInstance().getPrefs().getDouble("latitude"), 0);
    assertEquals(-0.125, AdlApp.getInstance().getPrefs().getDouble("longitude"), 0);

    home.pause();
    assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

    openApplet("staff");
    // open Demo (start-up), close Demo, open Staff
    waitFor(() -> stub.server().clicks().size() == 3);
    Map<String, String> click = stub.server().clicks().get(2);
    assertEquals("51.5", click.get("latitude"));
    assertEquals("-0.125", click.get("longitude"));
  }
}
