package com.dalralia.android.common.ui.image;

import android.widget.ImageView;

/**
 * Post-execution task to show an error image after the image load task fails.
 */
final class FailedSetter implements Runnable {

	final ImageLoader loader;
	private final ImageRequest request;

	FailedSetter(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}
	
	@Override
	public final void run() {
		// Only posted for LOAD_IMAGE, so the target is an ImageView. Nothing is done if the target
		// has been collected.
		Object target = request.target.get();
		if (target != null) {
			((ImageView)target).setImageDrawable(loader.errorDrawable);
		}
	}
}
