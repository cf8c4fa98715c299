package com.dalralia.android.common.adl.ui.plugin.tree;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.Named;

import java.util.List;

/**
 * Tree plugin. The items are loaded once, and the list only "filters" them
 * using a search string.
 * 
 */
public interface TreePlugin extends Named {
	/**
	 * Called upon load. Should return the tree items to display in the list.
	 * 
	 * @param section
	 *            the section containing this plugin
	 */
	public List getItems(AdlSection section) throws Exception;

	/**
	 * Called upon load. Allows setting a title to be used above the list of
	 * items.
	 * 
	 * @param section
	 *            the section containing this plugin
	 */
	public String getHeader(AdlSection section);

}
