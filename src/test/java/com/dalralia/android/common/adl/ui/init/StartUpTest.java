/*
 * Checks where the launcher's start-up leads when run against the stub server: the licence screen,
 * an error dialog, a reload after a new flush id, the test ADL chosen by a user property, and the
 * update screen. Each test stores the account prefs first. It then drives the screens through the
 * Screens helpers, which idle the main looper until the next activity has been started. Between
 * starts a test can rewrite files in the stub server's data dir to change what the next start
 * fetches.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The op state machine (2001..2009, 1001..1005) from the launcher, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
  /**
   * Each test gets its own stub server. The files in its dataDir are what the app fetches, and
   * tests rewrite them between starts.
   */
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /**
   * The name of the loaded ADL definition, used to tell which copy of the ADL the app currently
   * holds.
   */
  private static String name() {
    return AdlApp.getInstance().getAdlDefinition().getName();
  }

  /** The licence service (its stand-in refuses) is asked on every start; its no-licence button goes on to home. */
  @Test
  public void demoAccountEndsOnTheLicenceScreenAndGoesOnToHomeUnlicensed() {
    // Stored before the launch so that the start-up sees this account and app.
    prefs("account", "demo", "appname", "demo");
    Intent licence = startUp(2001);
    assertEquals(EditLicenseActivity.class.getName(), licence.getComponent().getClassName());
    // The licence answer is kept in prefs, so a refusal can be checked after start-up without
    // opening any screen.
    assertEquals("refused", AdlApp.getInstance().getPrefs().getString("lic.status", null));
    EditLicenseActivity screen = open(licence);
    assertEquals(View.VISIBLE, screen.findViewById(ViewIds.no_license_button).getVisibility());
    screen.findViewById(ViewIds.no_license_button).performClick();
    // The no-licence button does not open home itself; it goes back through the launcher with op
    // 2009.
    Intent init = nextStarted(screen, LauncherActivity.class);
    assertEquals(2009, init.getIntExtra("op", 0));
    Intent home = nextStarted(open(init), HomeActivity.class);
    assertTrue(home.getBooleanExtra("flush", false));
    assertFalse(AdlApp.getInstance().isLicenseValid());
    assertEquals("Demo", name());
    assertTrue(AdlApp.getInstance().isInitialized());
    // lastCacheFlush holds the flush id this start saw; aNewFlushIdClearsTheDataAndReloadsTheAdl
    // raises it to 2 by rewriting demo_cacheinfo.txt.
    assertEquals("1", AdlApp.getInstance().getPrefs().getString("lastCacheFlush", null));
  }

  @Test
  public void anErrorShowsDialogOneAndOkEndsTheApp() {
    // The "broken" account makes the start fail. The dialog appears only after background work, so
    // the test waits for it rather than checking at once.
    prefs("account", "broken", "appname", "broken");
    LauncherActivity launcher = launch(2001, false);
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    assertTrue(message, message.startsWith("Internal error #"));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Finishing can come through the looper after the click, so this waits instead of asserting
    // right away.
    waitFor(launcher::isFinishing);
  }

  @Test
  public void aNewFlushIdClearsTheDataAndReloadsTheAdl() {
    prefs("account", "demo", "appname", "demo");
    startHome();
    // Only the server's copy of the ADL changes (Demo to Demo 2); the app sees it only if it loads
    // the ADL again.
    writeData(stub.server().dataDir(), "adl/demo/demo.xml",
        readData(stub.server().dataDir(), "adl/demo/demo.xml").replaceFirst("name=\"Demo\"", "name=\"Demo 2\""));
    // same flush id: the saved ADL stays
    startHome();
    assertEquals("Demo", name());
    // new flush id: cleared and loaded again
    writeData(stub.server().dataDir(), "fonepages/demo/demo_cacheinfo.txt", "2|Second edition");
    startHome();
    assertEquals("Demo 2", name());
    assertEquals("2", AdlApp.getInstance().getPrefs().getString("lastCacheFlush", null));
  }

  @Test
  public void aUserPropertyAdlLoadsTheTestAdl() {
    // The mobile number picks a stub user whose property selects the test ADL. Its XML ends up in
    // the testAdlXml pref.
    prefs("account", "demo", "appname", "demo", "mobile", "5550102");
    startHome();
    assertEquals("Demo (test ADL)", name());
    assertTrue(AdlApp.getInstance().getPrefs().getString("testAdlXml", "").contains("Demo (test ADL)"));
  }

  @Test
  public void aDifferentPublishedVersionAsksToUpdate() {
    // Publishes version 2.0, the update URL and a message. This differs from the app's own
    // version, shown as (1.0) in the message below.
    writeData(stub.server().dataDir(), "fonepages/demo/appversion.txt",
        "2.0|http://127.0.0.1:8765/files/demo/update.html|Version 2.0 is out.");
    prefs("account", "demo", "appname", "demo");
    Intent update = startUp(2001);
    assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
    assertEquals("2.0", update.getStringExtra("latestVersion"));

    UpdateAppActivity screen = open(update);
    String message = ((TextView) screen.findViewById(ViewIds.message)).getText().toString();
    assertTrue(message, message.startsWith("Version 2.0 is out.") && message.contains("(1.0)"));
    screen.findViewById(ViewIds.update_now_button).performClick();
    Intent web = nextStarted(screen, WebActivity.class);
    assertEquals("http://127.0.0.1:8765/files/demo/update.html", web.getStringExtra("url"));

    // The update screen is opened again from the same intent, because the first one has already
    // been left for the web page.
    screen = open(update);
    screen.findViewById(ViewIds.later_button).performClick();
    Intent init = nextStarted(screen, LauncherActivity.class);
    // Later resumes the start through the launcher with op 2004, which still ends on the licence
    // screen.
    assertEquals(2004, init.getIntExtra("op", 0));
    nextStarted(open(init), EditLicenseActivity.class);
    assertFalse(AdlApp.getInstance().isLicenseValid());
  }
}
