package com.dalralia.android.common.adl.ui.plugin.search;

import com.dalralia.android.common.adl.AdlSection;

/**
 * A screen found by ScreenSearchPlugin: its name, and the name of the screen or applet holding it.
 */
final class ScreenItem implements SearchItem {
	final AdlSection section;
	private final String parentName;

	ScreenItem(AdlSection section, String parentName) {
		this.section = section;
		this.parentName = parentName;
	}

	@Override
	public final int getIconResource() {
		return -1;
	}

	@Override
	public final String getIconUrl() {
		return section.getIconPortrait() == null || section.getIconPortrait().equals("") ? null : section.getIconPortrait();
	}

	@Override
	public final String getTitle() {
		return section.getName();
	}

	@Override
	public final String getSubtitle() {
		return parentName;
	}
}
