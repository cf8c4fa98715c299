/*
 * Chrome client for the web activity. It copies each received page title into the activity's title
 * field and window title, and drives the activity's progress bar from load progress.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeHandler extends WebChromeClient
{
	final WebActivity activity;

    WebChromeHandler(WebActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);

        // Set the title of the loaded content
        activity.title = title;		
        activity.setTitle(activity.title);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress)
    {
        super.onProgressChanged(view, progress);
        
        // Update the progress meter
        activity.progressBar.setProgress(progress);
        // The bar is hidden once progress reaches 100 and shown again for any lower value, so a
        // new load makes it reappear.
        if (progress >= 100)
        	activity.progressBar.setVisibility(View.GONE);
        else
        	activity.progressBar.setVisibility(View.VISIBLE);
    }
}
