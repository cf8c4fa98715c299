/*
 * Applies a finished drawable to the request's target on the UI thread, choosing the setter by
 * load type, then marks the request as loaded.
 */
package com.dalralia.android.common.ui.image;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * The {@link Runnable} resposible for applying the image Drawable on the target object from within
 * the UI thread.
 */
final class DrawableApplier implements Runnable {

	final ImageLoader loader;
	private final ImageRequest request;
	private final Drawable drawable;
	
	DrawableApplier(ImageLoader loader, ImageRequest request, Drawable drawable) {
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		Object target = request.target.get();
		// The state is checked again here because it may have changed since the task was posted: a
		// reset puts it back to pending, so an older drawable is dropped. A target that has been
		// collected is skipped.
		if (request.state == RequestState.ACTION_LOADING && target != null) {
			switch (request.type) {
			case LOAD_IMAGE:
				((ImageView)target).setImageDrawable(drawable);
				break;
			case LOAD_BACKGROUND:
				((View)target).setBackgroundDrawable(drawable);
				break;
			case LOAD_TAB_IMAGE:
				((ImageView)target).setImageDrawable(drawable);
				break;
			case LOAD_MENU_IMAGE:
				((MenuItem)target).setIcon(drawable);
				break;
			default:
				throw new IllegalStateException("Unknown image load operation: " + request.type);
			}
			request.state = RequestState.ACTION_LOADED;
		}
	}
}
