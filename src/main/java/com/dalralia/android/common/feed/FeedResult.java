/*
 * Pairs a parsed item array with a source code: 1 from RssFeedHandler, 2 from JsonFeedParser.
 */
package com.dalralia.android.common.feed;

public final class FeedResult {

	private FeedItem[] items;
	private int source;

	public FeedResult(final int source, final FeedItem[] items) {
		this.source = source;
		this.items = items;
	}

	public final FeedItem[] getItems() {
		return items;
	}

}
