/*
 * Covers the licence screen reached through startUp(2001) when account and app are both "licensed"
 * and the licence is not valid. An empty code is rejected inside the dialog. A submitted code is
 * checked off the main thread, and the refusal appears on the screen's error view with nothing
 * started. The request button opens a web page for a result, and quit finishes the screen.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The licence screen: the licence service's stand-in always refuses, and nothing passes it. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private static EditLicenseActivity licenseScreen() {
    // prefs takes key and value pairs.
    prefs("account", "licensed", "appname", "licensed");
    Intent intent = startUp(2001);
    assertEquals(EditLicenseActivity.class.getName(), intent.getComponent().getClassName());
    // The licence is invalid before the screen even opens.
    assertFalse(AdlApp.getInstance().isLicenseValid());
    return open(intent);
  }

  @Test
  public void aRefusedLicenceShowsTheScreenAndARefusedCodeShowsTheReason() {
    EditLicenseActivity screen = licenseScreen();
    assertEquals("This app needs a licence.", ((TextView) screen.findViewById(ViewIds.message)).getText().toString());
    assertEquals(View.GONE, screen.findViewById(ViewIds.no_license_button).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(ViewIds.use_code_button).getVisibility());

    screen.findViewById(ViewIds.use_code_button).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // An empty code is caught in the dialog itself, with its own error text.
    dialog.findViewById(ViewIds.submit_button).performClick();
    assertEquals("You must provide a license code.", ((TextView) dialog.findViewById(ViewIds.error)).getText().toString());
    ((EditText) dialog.findViewById(ViewIds.license_code)).setText("ABC-123");
    dialog.findViewById(ViewIds.submit_button).performClick();
    TextView error = (TextView) screen.findViewById(ViewIds.error);
    // The code check runs off the main thread, so the test polls for the error.
    waitFor(() -> error.getVisibility() == View.VISIBLE);
    // The reason names the code and the account and app as account/app.
    assertEquals("The licence code ABC-123 is not valid in licensed/licensed.", error.getText().toString());
    assertFalse(AdlApp.getInstance().isLicenseValid());
    assertEquals(null, shadowOf(screen).getNextStartedActivity());

    screen.findViewById(ViewIds.request_license_button).performClick();
    // The request page is started for a result, so it shows up in the for-result list.
    Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(WebActivity.class.getName(), request.getComponent().getClassName());
    // The URL carries the account and the app name. The usr value is left open.
    assertTrue(request.getStringExtra("url").contains("request-access.html?acc=licensed&app=licensed&usr="));

    screen.findViewById(ViewIds.quit_button).performClick();
    assertTrue(screen.isFinishing());
  }
}
