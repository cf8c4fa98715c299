/*
 * Starts the demo's web search screen. It first loads the screen's url, then the url with the
 * trimmed search text as its q parameter. A download reported by the WebView is handed on to
 * DownloadPdfActivity according to its mime type.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.web.WebScreens.screenIntent;
import static com.dalralia.android.common.adl.ui.web.WebScreens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.DownloadPdfActivity;
import com.dalralia.android.common.adl.ui.activity.SearchWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The sample's web search screen: the url, then url?q=query; downloads go to openByMimeType. */
@RunWith(RobolectricTestRunner.class)
public class SearchWebTest {
  @Rule public final StubServerRule stub = new StubServerRule();

  @Test
  public void searchLoadsTheQueryAndHandsDownloadsOver() throws Exception {
    WebScreens.initDemo();
    SearchWebActivity search = start(screenIntent("websearch"));
    ShadowWebView page = shadowOf((WebView) search.findViewById(ViewIds.webView));
    assertEquals("http://127.0.0.1:8765/form/web", page.getLastLoadedUrl());

    ((EditText) search.findViewById(ViewIds.searchField)).setText("  red shoes ");
    search.findViewById(ViewIds.searchButton).performClick();
    // Leading and trailing spaces are dropped, and the inner space is form-encoded as +.
    assertEquals("http://127.0.0.1:8765/form/web?q=red+shoes", page.getLastLoadedUrl());

    // The arguments follow DownloadListener: url, user agent, content disposition, mime type and
    // content length; application/pdf is what sends it to the PDF download screen.
    page.getDownloadListener().onDownloadStart("http://127.0.0.1:8765/files/demo/prices.pdf", "agent",
        "attachment", "application/pdf", 580);
    Intent download = shadowOf(search).getNextStartedActivity();
    assertEquals(DownloadPdfActivity.class.getName(), download.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/prices.pdf", download.getStringExtra("url"));
  }
}
