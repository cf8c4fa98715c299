package com.dalralia.android.common.ui.image;

/**
 * Image request type.
 */
enum LoadType {
	
	/** Load the image shown by an image view. */
	LOAD_IMAGE,
	
	/** Load the background of a view. */
	LOAD_BACKGROUND,
	
	/** Load an image associated with a tab. */
	LOAD_TAB_IMAGE,
	
	/** Load the icon of a menu item. */
	LOAD_MENU_IMAGE
}
