/*
 * Passes each download start it receives to AdlApp's openByMimeType, together with the activity
 * given at construction.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.webkit.DownloadListener;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Hands a download started in the search results to openByMimeType.
 */
final class SearchDownloadListener implements DownloadListener {
    final SearchWebActivity activity;

    SearchDownloadListener(SearchWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL and MIME type are forwarded; the user agent, content disposition and length
        // are dropped.
        AdlApp.getInstance().openByMimeType(activity, url, mimetype);
    }
}
