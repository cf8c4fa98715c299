package com.dalralia.android.common.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.ResourceIds;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Utility class to manage the image download and post-execution processing.
 * Uses worker threads to handle the asynchronous image downloads.
 */
public class ImageLoader {
	
	final static String TAG = ImageLoader.class.getName();
	
	Activity activity;

	/** Image shown when the actual image is not available. */
	Drawable placeholder;

	/** Image shown when the image load failed. */
	Drawable errorDrawable;

	/** List of active request. */
	private final List pending;
	
	/** Cache of downloaded images. */
	ImageCache cache;

	/** List of threads running image load tasks. */
	private final List workers;

	/**
	 * Constructs an {@link ImageLoader} without any thread workers.
	 * @param activity the Android {@link Activity} that will use this instance.
	 */
	public ImageLoader(Activity activity) {
		this.activity = activity;
		// Both drawables are loaded once and shared by every request.
		placeholder = this.activity.getResources().getDrawable(ResourceIds.image_placeholder);
		errorDrawable = this.activity.getResources().getDrawable(ResourceIds.image_broken);
		pending = new LinkedList();
		cache = new ImageCache();
		workers = new LinkedList();
	}

	/**
	 * Start the infrastructure to manage image loads.
	 */
	public final void start() {
		startWorkers();
	}

	/**
	 * Reset the infrastructure to manage image loads.
	 * This stops the worker threads, resets any image in load or loaded, and clears the image cache.
	 */
	public final void reset() {
		// The workers stop first so that none takes a request while states are being rewound. A
		// load already running can still finish. Its result is then dropped, because deliver and
		// DrawableApplier only accept requests in the LOADING state.
		stopWorkers();
		synchronized (pending) {
			removeCollected();
			Iterator it = pending.iterator();
			while (it.hasNext()) {
				ImageRequest request = (ImageRequest)it.next();
				
				// Requests go back to PENDING so that the next start loads them again. Failed
				// requests stay failed.
				if (request.state == RequestState.ACTION_LOADING || request.state == RequestState.ACTION_LOADED) {
					request.state = RequestState.ACTION_PENDING;
					
					Object target = request.target.get();
					if (target != null) {
						Drawable drawable;
						switch (request.type) {
						case LOAD_IMAGE:
							drawable = ((ImageView)target).getDrawable();
							((ImageView)target).setImageDrawable(placeholder);
							break;
						case LOAD_BACKGROUND:
							drawable = ((View)target).getBackground();
							((View)target).setBackgroundDrawable(null);
							break;
						case LOAD_TAB_IMAGE:
							drawable = ((ImageView)target).getDrawable();
							((ImageView)target).setImageDrawable(null);
							break;
						default:
							throw new IllegalStateException("Unknown image load operation: " + request.type);
						}
						if (drawable != null) {
							// Detaches the old drawable from the view it is leaving.
							drawable.setCallback(null);
						}
					}
				}
			}
		}
		
		// The cache is cleared after the rewind, so reloads decode again from the file cache.
		cache.clear();
	}

	/**
	 * Stop all worker threads.
	 */
	public final void stopWorkers() {
		synchronized (workers) {
			Iterator it = workers.iterator();
			while (it.hasNext()) {
				((LoaderThread) it.next()).requestStop();
			}
			// The threads only get a flag and leave the list at once. They exit after their
			// current load or sleep, so startWorkers may run new threads while old ones finish.
			workers.clear();
		}
	}

	/**
	 * Start the worker threads.
	 */
	public final void startWorkers() {
		synchronized (workers) {
			// Tops the pool up to two workers; it never adds more.
			while (workers.size() < 2) {
				LoaderThread thread = new LoaderThread(this);
				workers.add(thread);
				thread.start();
			}
		}
	}

	/**
	 * Clear out any pending image requests.
	 */
	public final void clearAll() {
		reset();
		synchronized (pending) {
			pending.clear();
		}
	}

	/**
	 * Load an image from the URL to the target {@link ImageView} with no display options applied.
	 * @param target the target to be updated with the loaded image.
	 * @param url the URL of the image to be loaded.
	 */
	public final void loadImage(ImageView target, String url) {
		loadImage(target, url, null);
	}
	
	/**
	 * Load an image from the URL to the target {@link ImageView} and display options.
	 * @param target the target to be updated with the loaded image.
	 * @param url the URL of the image to be loaded.
	 * @param options the {@link ImageOptions} defining the modifications to be applied to the downloaded image.
	 */
	public final void loadImage(ImageView target, String url, ImageOptions options) {
		enqueue(LoadType.LOAD_IMAGE, target, url, options);
	}

	/**
	 * Cancel all pending and active image download requests for the specified {@link ImageView} target.
	 * @param target the target to be updated with the loaded image.
	 */
	public final void cancelImage(ImageView target) {
		LoadType type = LoadType.LOAD_IMAGE;
		synchronized (pending) {
			ListIterator it = pending.listIterator();
			while (it.hasNext()) {
				ImageRequest request = (ImageRequest) it.next();
				// Targets are compared by identity. Clearing the weak reference also stops
				// delivery for a load already in progress.
				if (request.type == type && request.target.get() == target) {
					request.target.clear();
					it.remove();
				}
			}
		}
	}

	/**
	 * Load an image from the URL to the target {@link View} as the new background with no display options applied.
	 * @param target the target to be updated with the loaded image.
	 * @param url the URL of the image to be loaded.
	 */
	public final void loadBackground(View target, String url) {
		loadBackground(target, url, null);
	}
	
	/**
	 * Load an image from the URL to the target {@link View} as the new background with the given display options applied.
	 * @param target the target to be updated with the loaded image.
	 * @param url the URL of the image to be loaded.
	 * @param options the {@link ImageOptions} defining the modifications to be applied to the downloaded image.
	 */
	public final void loadBackground(View target, String url, ImageOptions options) {
		enqueue(LoadType.LOAD_BACKGROUND, target, url, options);
	}

	/**
	 * Load a tab image from the URL to the target {@link View}.
	 * @param target the target to be updated with the loaded image.
	 * @param url the URL of the image to be loaded.
	 */
	public final void loadTab(View target, String url) {
		enqueue(LoadType.LOAD_TAB_IMAGE, target, url, null);
	}
	
	public static boolean isLargeScreen(Context context) {
		// True for large and xlarge screen layouts.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Add an asynchronous image load request to the queue.
	 * <p>If the same target already has a request for the same image and options, this method does nothing.
	 * Otherwise an existing request for the same target and action is reused for the new image, or a new
	 * request is added.
	 * @param type the image load request action.
	 * @param target the image target.
	 * @param url the image URL to load.
	 * @param options the {@link ImageOptions} defining the modifications to be applied to the downloaded image.
	 */
	private void enqueue(LoadType type, Object target, String url, ImageOptions options) {
		
		Bitmap bitmap = null;
		ImageRequest request = null;
		
		synchronized (pending) {
			
			// Find any matching existing request or a request to reuse.
			Iterator it = pending.iterator();
			while (it.hasNext()) {
				ImageRequest tmpreq = (ImageRequest) it.next();
				// Keeps at most one request per target and load type.
				if (tmpreq.type == type && tmpreq.target.get() == target) {
					
					// If a pending load or cached image is already present, then there is nothing more to do.
					if ((tmpreq.url == null ? url == null : tmpreq.url.equals(url)) && ((tmpreq.options == null && options == null) || (tmpreq.options != null && tmpreq.options.equals(options)))) {
						return;
					}
					
					request = tmpreq;
					break;
				}
			}
			
			if (request == null) {
				request = new ImageRequest();
				request.type = type;
				// Held weakly so a queued request never keeps a view alive. removeCollected prunes
				// requests whose target has gone.
				request.target = new WeakReference(target);
				pending.add(request);
			}
			
			// Set parameters of the new request.
			request.url = url;
			request.options = options;
			request.state = RequestState.ACTION_PENDING;
			
			// Check if the image URL is already cached.
			if (url != null) {
				// On large screens the iPad variant is looked up first, with the same options,
				// then the plain URL.
				if (isLargeScreen(activity)) {
					bitmap = cache.getCached(toIpadUrl(url), options);
				}				
				if (bitmap == null) {
					bitmap = cache.getCached(url, options);
				}
			}
			if (bitmap != null) {
				// Setting LOADING before the lock is released keeps takeNext from handing this
				// request to a worker, and lets deliver accept it.
				request.state = RequestState.ACTION_LOADING;
			}
		} // synchronized (pending)
		
		if (bitmap != null) {
			// If a cached image was found, then deliver it.
			deliver(request, bitmap);
			
		} else if (type == LoadType.LOAD_IMAGE) {
			// Set the placeholder image for primary load type.
			ImageView placeholderTarget = (ImageView) target;
			// Posted to the UI thread because enqueue may be called from another thread. Only
			// LOAD_IMAGE shows a placeholder.
			activity.runOnUiThread(new PlaceholderSetter(this, placeholderTarget));
		}
	}

	/**
	 * Apply the bitmap and load type specific actions to produce the final drawable for the image and post that result to the main thread.
	 * @param request the {@link ImageRequest} associated with this {@link Bitmap}.
	 * @param bitmap the {@link Bitmap} that will be used to construct the final {@link Drawable}.
	 */
	final void deliver(ImageRequest request, Bitmap bitmap) {
		// Drops the result if the request has been reset, reused or failed, or its target has been
		// collected. The drawable is built on the calling thread and applied on the UI thread.
		if (request.state == RequestState.ACTION_LOADING && request.target.get() != null) {
			LoadType type = request.type;
			Resources resources = activity.getResources();
			Drawable drawable;
			switch (type) {
			case LOAD_IMAGE:
				drawable = new BitmapDrawable(resources, bitmap);
				break;
			case LOAD_BACKGROUND:
				drawable = new BitmapDrawable(resources, bitmap);
				break;
			case LOAD_TAB_IMAGE:
				StateListDrawable tabdraw = new StateListDrawable();
				drawable = tabdraw;
				// Tab images lose their colour: unselected uses grey 249 at the top down to 223 at
				// the bottom, and selected uses 163 down to 120.
				Bitmap unselectBM = applyGradient(bitmap, 249, 223);
				Bitmap selectBM = applyGradient(bitmap, 163, 120);
				tabdraw.addState(new int[] { android.R.attr.state_selected },
						new BitmapDrawable(resources, selectBM));
				tabdraw.addState(new int[] { -android.R.attr.state_selected },
						new BitmapDrawable(resources, unselectBM));
				break;
			case LOAD_MENU_IMAGE:
				bitmap = applyGradient(bitmap, 163, 120);
				drawable = new BitmapDrawable(resources, bitmap);
				break;
			default:
				throw new IllegalStateException("Unknown image load operation: " + type);
			}
			activity.runOnUiThread(new DrawableApplier(this, request, drawable));
		}
	}

	/**
	 * Remove all requests from the pending list for targets which are no longer in memory.
	 */
	private void removeCollected() {
		// The lock is reentrant, so callers that already hold pending can call this.
		synchronized (pending) {
			ListIterator it = pending.listIterator();
			while (it.hasNext()) {
				if (((ImageRequest) it.next()).target.get() == null) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Take the next pending request and mark it as loading.
	 * @return the request, or null if no request is pending.
	 */
	final ImageRequest takeNext() {
		ImageRequest request = null;
		// The first PENDING request in insertion order is marked LOADING under the lock, so two
		// workers never take the same request.
		synchronized (pending) {
			removeCollected();
			Iterator it = pending.iterator();
			while (it.hasNext()) {
				request = (ImageRequest)it.next();
				if (request.state == RequestState.ACTION_PENDING) {
					request.state = RequestState.ACTION_LOADING;
					break;
				}
				request = null;
			}
		}
		return request;
	}

	/**
	 * Replace the colour of the {@link Bitmap} with a vertical grey gradient, keeping its alpha channel.
	 * @param bitmap the {@link Bitmap} to apply the gradient on,
	 * @param maxIntensity the grey level at the top of the image.
	 * @param minIntensity the grey level at the bottom of the image.
	 * @return a new {@link Bitmap} based on the original image with the gradient applied.
	 */
	private static Bitmap applyGradient(Bitmap bitmap, int maxIntensity, int minIntensity) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; y++) {
			// Each row samples its centre, and the cast truncates toward zero. For max 249, min
			// 223 and height 10: row 0 gives -26*0.5/10+0.5 = -0.8, truncated to 0, so grey 249.
			// Row 9 gives -24.2, truncated to -24, so grey 225. The mask keeps the result within
			// one byte.
			int greyscale = ((int) ((minIntensity - maxIntensity) * (y + 0.5) / height + 0.5) + maxIntensity) & 0xff;
			int grey = greyscale << 16 | greyscale << 8 | greyscale;
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = pixels[offset + x] & 0xff000000 | grey;
			}
		}

		return Bitmap.createBitmap(pixels, width, height, bitmap.getConfig());
	}

	/**
	 * Insert "iPad" before the extension of the URL path, or at its end if it has no extension.
	 */
	static String toIpadUrl(String url) {
		try {
			URI uri = new URI(url);
			String base, suffix;
			
			// Find iPad specific image suffix.
			int dot = uri.getPath().lastIndexOf('.');
			if (dot >= 0) {
				base = uri.getPath().substring(0, dot);
				suffix = uri.getPath().substring(dot);
			} else {
				base = uri.getPath();
				suffix = "";
			}
			String path = base + "iPad" + suffix;
			
			// Reconstruct the string URL using the new path, and return it.
			url = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, uri.getQuery(), uri.getFragment()).toString();
			
		} catch (URISyntaxException e) {
			// Just return the original URL.
		}
		return url;
	}
}
