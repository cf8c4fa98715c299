/*
 * Decodes image bytes from the "bitmap" file cache into bitmaps, applies the rotation, shadow and
 * recolour options, and keeps each result in memory under its URL and options. loadBitmap first
 * asks getCached, and only on a miss does it decode, transform and store. Every map access is
 * synchronized on the map, so the loader's worker threads can share one instance. The map holds
 * its keys weakly, so an entry can vanish after garbage collection and then be decoded again.
 */
package com.dalralia.android.common.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.HttpStatusException;
import com.dalralia.android.common.errors.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.WeakHashMap;

public final class ImageCache {
	
    private WeakHashMap cache;
	
	public ImageCache() {
		cache = new WeakHashMap();
	}
	
	public final Bitmap loadBitmap(String url, ImageOptions options) throws IOException, HttpStatusException {
		
		Bitmap bitmap = getCached(url, options);
		if (bitmap == null) {
        	
        	byte[] imgbytes = ((ResourceCache) FileCache.getInstance("bitmap")).getBytes(url);

        	// Determine the dimensions of the bitmap.
        	ByteArrayInputStream bais = new ByteArrayInputStream(imgbytes);
        	BitmapFactory.Options dopts = new BitmapFactory.Options();
            dopts.inJustDecodeBounds = true;
        	// This bounds-only pass decodes no pixels; it only fills outWidth and outHeight.
        	BitmapFactory.decodeStream(bais, null, dopts);
            long size = dopts.outWidth * dopts.outHeight;
            
        	// Re-load bitmap image, downsampling if the bitmap is larger than the memory limit. 
        	int scale = 1;
			// Halves the pixel count and doubles the sample size until the count is within the
			// limit; for example, 4000x4000 gives 16,000,000 pixels, which halves once to
			// 8,000,000 with a scale of 2.
			while (size > 12582912L) {
				size >>= 1;
				scale <<= 1;
			}
        	bais = new ByteArrayInputStream(imgbytes);
        	BitmapFactory.Options opts = new BitmapFactory.Options();
			// 160 is Android's baseline density, so the decoded bitmap is tagged as medium
			// density.
			opts.inDensity = 160;
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(bais, null, opts);

			// Modify bitmap as specified by the options.
        	if (options != null) {

        		if (options.getRotation() != 0) {
        			Matrix matrix = new Matrix();
        			// Any non-zero rotation turns the image by exactly 90 degrees; the rotation
        			// value itself is not used.
        			matrix.postRotate(90);
        			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        			// The source's pixels are freed once the copy exists, so from here on only the
        			// new bitmap may be used.
        			bitmap.recycle();
        			bitmap = bitmap2;
        		}

        		if (options.isShowShadow()) {
					BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
					Paint shadowPaint = new Paint();
					shadowPaint.setMaskFilter(blurFilter);
					int[] offsetXY = new int[2];
					// Returns the blurred alpha mask, which is larger than the source, and sets
					// offsetXY to where the source sits within it. Drawing at minus that offset
					// lays the image over its shadow.
					Bitmap bitmap2 = bitmap.extractAlpha(shadowPaint, offsetXY);
					Bitmap bitmap3 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
					Canvas c = new Canvas(bitmap3);
					c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

					bitmap.recycle();
					bitmap = bitmap3;
        		}
        		
        		if (options.isChangeColor()) {
        			int bmwidth = bitmap.getWidth();
        			int bmheight = bitmap.getHeight();
        			int[] bmpixels = new int[bmwidth * bmheight];
        			bitmap.getPixels(bmpixels, 0, bmwidth, 0, 0, bmwidth, bmheight);
        			
        			int color = options.getColor() & 0xffffff;
        			for (int i = 0; i < bmheight; i++) {
        				int offset = (i * bmwidth);
        				for (int j = 0; j < bmwidth; j++) {
        					// Keeps each pixel's alpha and replaces its RGB with the option
        					// colour, so the shape keeps its transparency.
        					bmpixels[offset + j] = bmpixels[offset + j] & 0xff000000 | color;
        				}
        			}

        			Bitmap bitmap2 = Bitmap.createBitmap(bmpixels, bmwidth, bmheight, bitmap.getConfig());
        			bitmap.recycle();
        			bitmap = bitmap2;
        		}
        	}

        	// Cache the bitmap image.
        	synchronized (cache) {
        		// The options are part of the key, so one URL with different options is cached
        		// separately.
        		cache.put(new CacheKey(url, options), bitmap);
        	}
		}
		return bitmap;
	}
	
	public final Bitmap getCached(String url, ImageOptions options) {
		Bitmap bitmap;
		CacheKey key = new CacheKey(url, options);
		synchronized (cache) {
			bitmap = (Bitmap) cache.get(key);
		}
		return bitmap;
	}
	
	public final void clear() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
