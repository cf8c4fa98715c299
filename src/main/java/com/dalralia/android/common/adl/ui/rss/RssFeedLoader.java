/*
 * Loads a feed on a background task and then hands the result to the list activity. run gets the
 * text from the URL, or from the cache when there is no network, or from inline data when no URL
 * is given. It trims the text, strips control characters, then parses it as JSON if it starts with
 * '{' and as RSS otherwise. After a successful URL load, the cleaned text is written back to the
 * cache. deliverResult reads the feed and fromCache fields that run set, so it relies on run
 * having finished. It passes the feed to the adapter or shows an error message.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.NoNetworkException;
import com.dalralia.android.common.errors.ResourceCache;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedResult;
import com.dalralia.android.common.feed.JsonFeedParser;
import com.dalralia.android.common.feed.RssFeedHandler;

import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXParseException;

final class RssFeedLoader extends BackgroundTask {
    private String url;
    private String xmlData;
    private FeedResult feed;
    private boolean fromCache;

    public RssFeedLoader(String rssUrl, String rssData) {
        this.url = rssUrl;
        this.xmlData = rssData;
    }

    @Override
    public final void run() throws Exception {
        ResourceCache cache = (ResourceCache) FileCache.getInstance("rss");
        String data;

        fromCache = false;

        // A URL takes precedence; xmlData is used only when the URL is null.
        if (url == null) {
            if (xmlData == null) {
                throw new IllegalArgumentException("A RSS url or RSS xml data must be provided");
            }
            data = xmlData;
        } else {
            try {
                data = EntityUtils.toString(HttpRequests.fetchEntity(url));
            } catch (NoNetworkException e) {
                byte[] cached = cache.getCached(url);
                if (cached == null) {
                    throw e;
                }

                data = new String(cached, "UTF-8");
                fromCache = true;
            }
        }

        // Trimming first means leading whitespace can't hide the '{' that selects the JSON parser.
        data = data.trim();
        data = stripControlChars(data);

        if (data.length() == 0) {
            feed = new FeedResult(1, new FeedItem[0]);
        } else if (data.charAt(0) == '{') {
            feed = JsonFeedParser.parse(data);
        } else {
            feed = RssFeedHandler.parse(data);
        }

        if (url != null) {
            // This stores the cleaned text, not the raw response, and rewrites it even when it
            // came from the cache.
            cache.putBytes(url, data.getBytes("UTF-8"));
        }
    }

    // Drops control characters except tab, carriage return and line feed.
    private static String stripControlChars(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Only characters below U+0020 are dropped; DEL (U+007F) and everything above it pass,
            // because they compare as greater than or equal to a space.
            if (ch >= ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public final void deliverResult(Activity activity) {
        RssFeedListActivity feedActivity = (RssFeedListActivity) activity;

        if (getError() == null) {
            feedActivity.hideError();
            feedActivity.adapter.setFeed(feed);

            // Focus moves to the first row only when the adapter has something to show.
            if (feedActivity.adapter.getCount() > 0) {
                feedActivity.getListView().setSelection(0);
                feedActivity.getListView().requestFocus();
            }

            if (fromCache) {
                Toast.makeText(feedActivity, "No network. Loading the cached content.", Toast.LENGTH_LONG).show();
            }
        } else if (getError() instanceof SAXParseException) {
            feedActivity.showError("The RSS feed contains syntax errors and could not be parsed.");
        } else {
            feedActivity.showError(ErrorMessages.getUserMessage(getError()));
        }
    }
}
