package com.dalralia.android.common.ui.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.dalralia.android.common.errors.HttpStatusException;

import java.io.FileNotFoundException;

/**
 * Worker thread for performing asynchronous image downloads.
 */
final class LoaderThread extends Thread {

	/**
	 * Each worker drains the queue, then sleeps 100 ms before polling again.
	 */
	private ImageLoader owner;
	private volatile boolean stopped;
	
	public LoaderThread(ImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		// The flag is volatile, so requestStop from another thread is seen. A stop takes effect
		// between requests, never during a load.
		while (!stopped) {
			while (!stopped) {
				ImageRequest request = owner.takeNext();
				if (request == null) {
					break;
				}
				Object target = request.target.get();
				try {
					// The request stays LOADING; removeCollected prunes it later.
					if (target == null) {
						// If the target view is no longer in existence, don't do anything.
						continue;
					}
					
					// On a large screen, try loading the iPad version of the image first.
					Bitmap bitmap = null;
					// A 404 or a missing file for the iPad variant falls back to the plain URL
					// with null options, so the options are not applied to the fallback. Other
					// HTTP errors reach the outer catch.
					if (ImageLoader.isLargeScreen(owner.activity)) {
						try {
							bitmap = owner.cache.loadBitmap(ImageLoader.toIpadUrl(request.url), request.options);
						} catch (HttpStatusException e) {
							// Only ignore 404 errors, otherwise this is an error to be logged.
							if (e.getStatusCode() == 404) {
								bitmap = owner.cache.loadBitmap(request.url, null);
							} else {
								throw e;
							}
						} catch (FileNotFoundException e) {
							bitmap = owner.cache.loadBitmap(request.url, null);
						}
					} else {
						bitmap = owner.cache.loadBitmap(request.url, request.options);						
					}
					
					// Deliver the result.
					if (bitmap != null) {
						owner.deliver(request, bitmap);
					}
					
				} catch (Exception e) {
					// FAILED keeps takeNext from retrying the request. Only LOAD_IMAGE shows the
					// broken image.
					Log.w(ImageLoader.TAG, "Unable to load image " + request.url, e);
					
					// Set the broken image for primary load type.
					request.state = RequestState.ACTION_FAILED;
					if (request.type == LoadType.LOAD_IMAGE) {
						owner.activity.runOnUiThread(new FailedSetter(owner, request));
					}
				}
			}

			if (!stopped) {
				try {
					// An interrupt is ignored; the loop checks the flag again.
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public final void requestStop() {
		this.stopped = true;
	}
}
