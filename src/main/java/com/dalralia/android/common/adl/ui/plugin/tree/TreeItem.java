/*
 * Row data for tree lists; an icon resource of -1 means none.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

public interface TreeItem {
    public String getTitle();

    public String getSubtitle();

    public int getIconResource();
}
