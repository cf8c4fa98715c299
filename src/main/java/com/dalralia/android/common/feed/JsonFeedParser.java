package com.dalralia.android.common.feed;

import com.dalralia.android.common.errors.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a FeedResult from a JSON object whose "data" array holds the posts.
 */
public final class JsonFeedParser {

	public static FeedResult parse(final String json) throws JSONException {

		// the posts are read from the "data" array
		final JSONObject feed = new JSONObject(json);

		// getJSONArray throws JSONException when "data" is absent, so the whole feed fails.
		final JSONArray data = feed.getJSONArray("data");

		final List items = new ArrayList();
		for (int i = 0; i < data.length(); i++) {
			final JSONObject post = data.getJSONObject(i);

			final FeedItem item = new FeedItem();
			// optString gives "" for an absent key, so these fields end up empty rather than null.
			item.setId(post.optString("id"));
			item.setName(post.optString("name"));
			item.setLink(post.optString("link"));
			if (post.has("description")) {
				item.setDescription(post.optString("description"));
			} else {
				// fall back to the message
				item.setDescription(post.optString("message"));
			}
			String pubDate;
			if (post.has("updated_time")) {
				pubDate = post.optString("updated_time");
			} else {
				// fall back to created_time
				pubDate = post.optString("created_time");
			}
			if (!pubDate.equals("")) {
				final Calendar cal = DateUtils.parseDate(pubDate, TimeZone
						.getTimeZone("UTC"));
				item.setDate(cal.getTime());
			}
			item.setPicture(post.optString("picture"));
			// extract author name
			if (post.has("from")) {
				item.setAuthor(post.getJSONObject("from").optString("name"));
			}
			// check if link is still empty
			if (item.getLink() == null || item.getLink().equals("")) {
				// take from description
				String link = null;
				String description = item.getDescription();
				if (description != null) {
					description = description.trim();
					if (description.length() > 0) {
						// try to extract the last word. if not succeed, skip
						link = description.substring(description
								.lastIndexOf(' ') + 1);
						if (!link.startsWith("http://")
								&& !link.startsWith("https://")) {
							// if the last word does not start with http or
							// https, then likely this was not a link
							link = null;
						}
					}
				}
				// Null when no URL could be recovered from the description.
				item.setLink(link);
			}
			items.add(item);
		}

		final FeedItem[] items_arr = (FeedItem[]) items
				.toArray(new FeedItem[items.size()]);

		// source 2: JSON feed
		return new FeedResult(2, items_arr);
	}

}
