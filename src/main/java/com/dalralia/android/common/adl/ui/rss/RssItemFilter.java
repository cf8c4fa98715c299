/*
 * Decides whether the adapter keeps an item; accept takes no arguments.
 */
package com.dalralia.android.common.adl.ui.rss;

public interface RssItemFilter {
    boolean accept();
}
