package com.dalralia.android.common.ui.image;

import java.lang.ref.WeakReference;

/**
 * Container for image load request data.
 */
final class ImageRequest {
	
	/**
	 * Plain mutable fields shared by the worker threads and the UI thread.
	 */
	LoadType type;
	WeakReference target;
	String url;
	ImageOptions options;
	RequestState state;
	
	ImageRequest() {
	}
}
