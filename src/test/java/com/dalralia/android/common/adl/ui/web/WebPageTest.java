/*
 * Starts web screens of the sample ADL and drives the WebView through Robolectric's shadow,
 * calling its clients' callbacks by hand. It checks how a url gets the user's details appended or
 * raw html gets wrapped in a page, and that the progress bar follows load progress. It also covers
 * the timeout dialog, how back walks the history, the two forms of the next-screen setting, the
 * Done button and the share menu. Each test starts from the app state set up by initDemo.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static com.dalralia.android.common.adl.ui.web.WebScreens.screenIntent;
import static com.dalralia.android.common.adl.ui.web.WebScreens.start;
import static com.dalralia.android.common.adl.ui.web.WebScreens.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Web screens of the sample ADL: loads, progress, timeout, history, next-screen, done and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
  @Rule public final StubServerRule stub = new StubServerRule();
  /**
   * The app returned by initDemo, used to change applet settings and to open URLs with sharing.
   */
  private AdlApp app;

  @Before
  public void setUp() throws Exception {
    app = WebScreens.initDemo();
  }

  /** A url gets the large-screen flag, mobile and email; html without <html> is wrapped with the androidcss. */
  @Test
  public void loadsTheUrlWithTheUserOrWrapsTheHtml() throws Exception {
    WebActivity web = start(screenIntent("welcome"));
    ShadowWebView page = shadowOf(webViewOf(web));
    // The screen url gains ipad=0, the user's phone as tph and the URL-encoded email; the url had
    // no query of its own, yet the parameters begin with ?&.
    assertEquals("http://127.0.0.1:8765/files/demo/welcome.html?&ipad=0&tph=5550100&email=user%40demo.invalid",
        page.getLastLoadedUrl());
    ProgressBar progress = web.findViewById(ViewIds.progress);
    // Progress below 100 shows the bar at that value; 100 hides it.
    page.getWebChromeClient().onProgressChanged(webViewOf(web), 40);
    assertEquals(40, progress.getProgress());
    assertEquals(View.VISIBLE, progress.getVisibility());
    page.getWebChromeClient().onProgressChanged(webViewOf(web), 100);
    assertEquals(View.GONE, progress.getVisibility());

    // Html with no <html> tag is wrapped in a page whose head links android.css from the baseUrl
    // and takes the title extra as its title. The body is inserted as given, leaving the &
    // unescaped.
    Intent html = new Intent(web, WebActivity.class).putExtra("title", "Note").putExtra("html", "<p>Hi & bye</p>")
        .putExtra("baseUrl", "http://127.0.0.1:8765/files/demo/");
    ShadowWebView.LoadDataWithBaseURL data = shadowOf(webViewOf(start(html))).getLastLoadDataWithBaseURL();
    assertEquals("http://127.0.0.1:8765/files/demo/", data.baseUrl);
    assertTrue(data.data, data.data.startsWith("<html>\n<head>\n<link type=\"text/css\" rel=\"stylesheet\""
        + " href=\"http://127.0.0.1:8765/files/demo/android.css\"/><title>Note</title>\n"));
    assertTrue(data.data, data.data.contains("<body>\n<p>Hi & bye</p>\n</body>"));
  }

  /** No progress for the applet's webTimeoutSeconds stops the load and says so. */
  @Test
  public void timeoutShowsUnableToConnect() throws Exception {
    // Set before the screen starts so the one-second limit applies; a page start with no progress
    // after it must end in the connection dialog.
    app.getAdlGroup().put("webTimeoutSeconds", "1");
    WebActivity web = start(screenIntent("welcome"));
    WebView view = webViewOf(web);
    shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1:8765/files/demo/welcome.html", null);
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("Unable to connect to server.",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /** Back walks the page history, and closes the screen when there is none. */
  @Test
  public void backWalksTheHistoryThenCloses() throws Exception {
    WebActivity web = start(screenIntent("welcome"));
    ShadowWebView page = shadowOf(webViewOf(web));
    // Two history entries put the WebView one step from the start of its history.
    page.pushEntryToHistory("http://127.0.0.1:8765/files/demo/welcome.html");
    page.pushEntryToHistory("http://127.0.0.1:8765/files/demo/brochure.pdf");
    web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The first back goes back a page and keeps the screen open; the second finds no history left
    // and finishes.
    assertEquals(1, page.getGoBackInvocations());
    assertFalse(web.isFinishing());
    web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(web.isFinishing());
  }

  /** "label|target" opens the target at once; "label|target|confirm|message" asks first. Close finishes. */
  @Test
  public void nextScreenInItsTwoForms() throws Exception {
    // The welcome screen's next-screen setting has the plain label|target form.
    WebActivity welcome = start(screenIntent("welcome"));
    Button next = welcome.findViewById(ViewIds.next_button);
    assertEquals(View.VISIBLE, welcome.findViewById(ViewIds.bottom_nav_bar).getVisibility());
    assertEquals("Next", next.getText().toString());
    // With no confirm part, the thanks screen starts at once, its id given as adlScreen.
    next.performClick();
    Intent thanksIntent = shadowOf(welcome).getNextStartedActivity();
    assertEquals("thanks", thanksIntent.getStringExtra("adlScreen"));
    welcome.findViewById(ViewIds.close_button).performClick();
    assertTrue(welcome.isFinishing());

    WebActivity thanks = start(thanksIntent);
    Button again = thanks.findViewById(ViewIds.next_button);
    assertEquals("Start again", again.getText().toString());
    // The thanks screen's setting has the confirm form, so a dialog appears first and nothing
    // starts until it is accepted.
    again.performClick();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals(null, shadowOf(thanks).getNextStartedActivity());
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Go back to the welcome page?", shadowOf(confirm).getMessage().toString());
    Button yes = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Confirm", yes.getText().toString());
    yes.performClick();
    // A one-element array lets the lambda keep the intent it polled, since a local captured by a
    // lambda must be effectively final.
    Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(thanks).getNextStartedActivity()) != null);
    assertEquals("welcome", started[0].getStringExtra("adlScreen"));
  }

  /** showDoneButton shows Done, which returns to home above everything else. */
  @Test
  public void doneButtonReturnsHome() throws Exception {
    WebActivity web = start(new Intent().setClassName(app, WebActivity.class.getName())
        .putExtra("html", "<p>Sent</p>").putExtra("showDoneButton", true));
    // With showDoneButton the next button stays hidden.
    assertEquals(View.GONE, web.findViewById(ViewIds.next_button).getVisibility());
    web.findViewById(ViewIds.done_button).performClick();
    Intent home = shadowOf(web).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    // CLEAR_TOP brings home back by closing the screens above it instead of stacking a new one.
    assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(web.isFinishing());
  }

  /** enableSharing shows the share items; email goes out through the mail chooser with the link. */
  @Test
  public void shareMenuFollowsEnableSharingAndMailsTheLink() throws Exception {
    WebActivity plain = start(screenIntent("welcome"));
    RoboMenu plainMenu = new RoboMenu(plain);
    plain.onCreateOptionsMenu(plainMenu);
    // The welcome screen does not enable sharing, so the share item exists but is hidden.
    assertFalse(plainMenu.findItem(ViewIds.share_email).isVisible());

    // Opens the about page with sharing turned on by the last argument.
    app.openUrlWithSharing(plain, "http://127.0.0.1:8765/files/demo/about.html", "About", true);
    WebActivity shared = start(shadowOf(plain).getNextStartedActivity());
    RoboMenu menu = new RoboMenu(shared);
    shared.onCreateOptionsMenu(menu);
    assertTrue(menu.findItem(ViewIds.share_email).isVisible());
    assertTrue(menu.findItem(ViewIds.share_facebook).isVisible());
    shared.onOptionsItemSelected(menu.findItem(ViewIds.share_email));
    Intent chooser = shadowOf(shared).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The mail intent travels inside the chooser as its EXTRA_INTENT.
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("About", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The subject is the page title, and the body ends with a newline and the page URL.
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://127.0.0.1:8765/files/demo/about.html"));
  }
}
