/*
 * Walks the account start-up flow with the Screens helpers. startUp(2001) opens the account
 * screen, enter() types an account and presses OK, and the app list then either opens the
 * account's only app or lists its apps for a tap. Each path ends at the launcher and then home
 * with that app's ADL loaded. prefs() sets stored preferences before start-up.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screen and the app list of a multi-app account. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private static String message(EditAccountActivity screen) {
    TextView view = (TextView) screen.findViewById(ViewIds.message);
    // A hidden message counts as "", so a blank screen and a hidden message compare the same.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
  }

  /** Types the account and presses OK: the app list of that account opens. */
  private static SetAccountAppActivity enter(EditAccountActivity screen, String account) {
    ((EditText) screen.findViewById(ViewIds.account_id)).setText(account);
    screen.findViewById(ViewIds.ok_button).performClick();
    // Pressing OK stores the typed account before the app list opens.
    assertEquals(account, AdlApp.getInstance().getPrefs().getString("account", null));
    return open(nextStarted(screen, SetAccountAppActivity.class));
  }

  @Test
  public void accountScreenTellsMissingAndInvalidAndAKnownAccountReachesHome() {
    // With no account stored, the screen reports a missing account.
    EditAccountActivity screen = open(startUp(2001));
    assertEquals("Missing account ID", message(screen));

    // With an unknown account stored, the screen reports it as invalid and pre-fills the field
    // with that account.
    prefs("account", "nosuch");
    screen = open(startUp(2001));
    assertEquals("Invalid account ID or application", message(screen));
    assertEquals("nosuch", ((EditText) screen.findViewById(ViewIds.account_id)).getText().toString());

    // demo has one app: the list opens it at once, with op 2002 and flush
    SetAccountAppActivity apps = enter(screen, "demo");
    Intent init = nextStarted(apps, LauncherActivity.class);
    assertEquals(2002, init.getIntExtra("op", 0));
    assertTrue(init.getBooleanExtra("flush", false));
    toHome(init);
    assertEquals("Demo", AdlApp.getInstance().getAdlDefinition().getName());
  }

  @Test
  public void appListOfAMultiAppAccountFiltersAndATapOpensTheApp() {
    prefs("account", "multi");
    EditAccountActivity screen = open(startUp(2001));
    // the lookup refuses an account of two apps without an app name
    assertEquals("Invalid account ID or application", message(screen));
    SetAccountAppActivity apps = enter(screen, "multi");
    // The app list loads off the main thread, so the test waits for both entries.
    waitFor(() -> apps.getListAdapter().getCount() == 2);
    assertEquals("alpha", apps.getListAdapter().getItem(0));
    assertEquals("beta", apps.getListAdapter().getItem(1));

    // The query "BE" matches "beta" regardless of case.
    Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "BE");
    apps.onNewIntent(search);
    assertEquals(1, apps.getListAdapter().getCount());
    assertEquals("1 results for \"BE\"",
        ((TextView) apps.findViewById(ViewIds.search_result_text)).getText().toString());

    // After filtering, position 0 holds beta, which becomes the stored app name.
    apps.getListView().performItemClick(null, 0, 0);
    assertEquals("beta", AdlApp.getInstance().getPrefs().getString("appname", null));
    toHome(nextStarted(apps, LauncherActivity.class));
    assertEquals("Beta", AdlApp.getInstance().getAdlDefinition().getName());
  }
}
