package com.dalralia.android.common.adl.ui.plugin.search;

/**
 * One result of a SearchPlugin, as SearchResultAdapter shows it.
 */
public interface SearchItem {
	/**
	 * -1 means no icon resource; getIconUrl is used then, if not null.
	 */
	public int getIconResource();

	public String getIconUrl();

	public String getTitle();

	public String getSubtitle();
}
