package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.Named;

import java.util.List;

/**
 * Search plugin. Supplies the results to show and the intent to start when
 * a result is clicked.
 * 
 */
public interface SearchPlugin extends Named {
	/**
	 * Used when the activity opens without a search intent. Null is handled as no query.
	 */
	public String getQuery();

	/**
	 * Called from SearchLoader.run() with the screen holding the plugin (or null) and the query.
	 * Every element must be a SearchItem, since delivery casts each one.
	 */
	public List getResults(AdlSection section, String query);

	/**
	 * Called on click with the screen holding the plugin (or null) and the clicked item. If the
	 * result is not null, an activity will be started.
	 * 
	 * @return an intent with which an activity will be started on item click
	 */
	public Intent getClickIntent(AdlSection section, SearchItem item);
}
