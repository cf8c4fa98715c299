package com.dalralia.android.common.adl.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.AppUtils;

final class WebViewHandler extends WebViewClient
{
	final WebActivity activity;

    WebViewHandler(WebActivity activity)
    {
    	this.activity = activity;
    }

    /**
     * Returning true stops the WebView from loading the URL. A URL that is not web content goes to
     * openByMimeType and never loads in this view.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean handled;
        String mimetype;
        Uri uri;

        // Build a Uri object for this URL
        uri = Uri.parse(url);

        // Assume that we will not have to handle it
        handled = false;

        // Guess the MIME type of this URL
        mimetype = AppUtils.guessMimeType(url);

        // If the URL is not web content, open it elsewhere
        if (!AdlApp.getInstance().isWebContent(uri, mimetype))
        {
            // Open the URL
            AdlApp.getInstance().openByMimeType(activity, url, mimetype);
            handled = true;
        }

        // Done
        return handled;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Timeout processing ends here, since the load has already failed.
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Cancel any timeout processing
        activity.cancelTimeout();

        // Log this error
        Log.w(WebActivity.TAG, "Web Browser Error: error=" + errorCode + "desc=" + description + "url=" + failingUrl);

        // Show an error dialog
        activity.delegate.showMessage(description);
    }

    /**
     * Each page start begins timeout processing; the finish and error callbacks end it.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Start timeout processing
        activity.startTimeout();
    }

    /**
     * CookieSyncManager.sync writes the cookies set by this page to persistent storage.
     */
    @Override
    public final void onPageFinished(WebView view, String url)
    {
        // Cancel any timeout processing
        activity.cancelTimeout();

        // Force sync of cookies
        CookieSyncManager.getInstance().sync();
    }
}
