/*
 * One list row: either a feed item or a group header. A row counts as a header whenever its item
 * is null, even if it was built with a null item.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

final class RssFeedRow {
    private FeedItem feed;
    private String header;

    public RssFeedRow(FeedItem feed) {
        this.feed = feed;
    }

    public RssFeedRow(String header) {
        this.header = header;
    }

    public final boolean isHeader() {
        return feed == null;
    }

    public final FeedItem getFeed() {
        return feed;
    }

    public final String getHeader() {
        return header;
    }
}
