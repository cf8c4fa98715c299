/*
 * Checks how PDF and video links are fetched and opened. The web page's client hands a PDF link to
 * DownloadPdfActivity, which asks first, downloads the file from the stub server into device
 * storage and starts a viewer for it. file: URLs skip the download and open at once. When nothing
 * can display a PDF, a store page is offered instead.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.init.Screens.nextStarted;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.activity.DownloadPdfActivity;
import com.dalralia.android.common.adl.ui.activity.DownloadVideoActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A PDF link of a web page is asked for, downloaded from the stub server and opened; file: URLs open at once. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  @Rule public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    // Loads the sample ADL so the welcome screen can be started from its screen id.
    WebScreens.initDemo();
  }

  @Test
  public void pdfLinkIsAskedForDownloadedAndOpened() throws Exception {
    WebActivity welcome = start(screenIntent("welcome"));
    WebView view = webViewOf(welcome);
    WebViewClient client = shadowOf(view).getWebViewClient();
    // false means the WebView loads an ordinary page itself; true means the client took over the
    // PDF link and started the download screen.
    assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/files/demo/about.html"));
    assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/files/demo/brochure.pdf"));
    Intent pdf = shadowOf(welcome).getNextStartedActivity();
    assertEquals(DownloadPdfActivity.class.getName(), pdf.getComponent().getClassName());

    DownloadPdfActivity download = start(pdf);
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Download PDF?", shadowOf(ask).getTitle().toString());
    // Confirming starts the download; nextStarted waits for the viewer intent that follows it.
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Intent viewer = nextStarted(download);
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("application/pdf", viewer.getType());
    File file = new File(viewer.getData().getPath());
    assertEquals("brochure.pdf", file.getName());
    // The saved copy keeps the last path segment of the URL as its name and must be as long as the
    // stub's source file.
    assertEquals(new File("stubs/data/files/demo/brochure.pdf").length(), file.length());
    // The download screen finishes once it has handed the file to the viewer.
    assertTrue(download.isFinishing());

    // The copy on the device opens without asking again.
    DownloadPdfActivity again = start(pdf);
    // Starting the same intent again must open the existing copy straight away, with no dialog in
    // between.
    assertEquals(Uri.fromFile(file), shadowOf(again).getNextStartedActivity().getData());
  }

  /** Without a PDF viewer the reader's store page is offered. */
  @Test
  public void noPdfViewerOffersTheReadersStorePage() throws Exception {
    // With checkActivities on, Robolectric starts only intents that resolve; nothing is registered
    // to view a PDF, so the screen has to fall back to the store offer.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "store";
    info.activityInfo.name = "store.Details";
    // Only the store details intent is registered, so it is the one the offer can start.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, info);
    // The file is never created: as a file: URL it is opened, not downloaded.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "guide.pdf");
    DownloadPdfActivity download = start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
        DownloadPdfActivity.class.getName()).putExtra("url", Uri.fromFile(file).toString()));
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Cannot display PDF documents", shadowOf(offer).getTitle().toString());
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Accepting the offer starts an intent carrying the store intent's data.
    assertEquals(store.getData(), nextStarted(download).getData());
  }

  /** A file: URL opens at once, with the mime type the video screen was given. */
  @Test
  public void fileUrlOpensDirectlyWithItsMimeType() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
    // The mimeType extra becomes the type of the viewer intent.
    DownloadVideoActivity video = start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
        DownloadVideoActivity.class.getName()).putExtra("url", Uri.fromFile(file).toString()).putExtra("mimeType", "video/mp4"));
    Intent viewer = shadowOf(video).getNextStartedActivity();
    assertEquals(Uri.fromFile(file), viewer.getData());
    assertEquals("video/mp4", viewer.getType());
  }
}
