/*
 * Holds one parsed feed entry: RssFeedHandler and JsonFeedParser fill its fields through the
 * setters, and callers read them back. The categories list is created once, and the getter returns
 * that same list, so RssFeedHandler adds FeedCategory objects to it directly. findTermByScheme
 * then reads that list to pick a term by scheme.
 */
package com.dalralia.android.common.feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FeedItem {

	private String id;

	private String name;

	private Date date;

	private String link;

	private String author;

	private String description;

	private String picture;

	private List categories;

	public FeedItem() {
		// Starting with an empty list means getCategories never returns null, so callers can add
		// to it without a check.
		categories = new ArrayList();
	}

	public final String getId() {
		return id;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final Date getDate() {
		return date;
	}

	public final void setDate(final Date date) {
		this.date = date;
	}

	public final String getLink() {
		return link;
	}

	public final void setLink(final String link) {
		this.link = link;
	}

	public final String getAuthor() {
		return author;
	}

	public final void setAuthor(final String author) {
		this.author = author;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}

	public final String getPicture() {
		return picture;
	}

	public final void setPicture(final String picture) {
		this.picture = picture;
	}

	public final List getCategories() {
		return categories;
	}

	/**
	 * A null scheme matches only categories whose scheme is null; a non-null scheme matches by
	 * equals. The term of the first match is returned, or null if none match. For example, with
	 * categories (null,"a") and ("s","b"), "s" gives "b" and null gives "a".
	 */
	public final String findTermByScheme(final String scheme) {
		final List foundTerms = new ArrayList();
		for (int i = 0; i < categories.size(); i++) {
			final FeedCategory item = (FeedCategory) categories.get(i);
			if (scheme == null && item.getScheme() == null) {
				foundTerms.add(item.getTerm());
			} else {
				if (scheme != null && item.getScheme() != null) {
					if (scheme.equals(item.getScheme())) {
						foundTerms.add(item.getTerm());
					}
				}
			}
		}
		if (foundTerms.size() > 0) {
			return (String) foundTerms.get(0);
		} else {
			return null;
		}
	}

}
