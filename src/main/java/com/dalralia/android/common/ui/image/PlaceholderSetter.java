/*
 * Runs on the UI thread to show the loader's placeholder in a view whose image was not found in
 * the cache.
 */
package com.dalralia.android.common.ui.image;

import android.widget.ImageView;

/**
 * Post-execution task to set a placeholder image.
 */
final class PlaceholderSetter implements Runnable {

	final ImageLoader loader;
	private final ImageView view;

	PlaceholderSetter(ImageLoader loader, ImageView target) {
		this.loader = loader;
		view = target;
	}
	
	@Override
	public final void run() {
		view.setImageDrawable(loader.placeholder);
	}
}
