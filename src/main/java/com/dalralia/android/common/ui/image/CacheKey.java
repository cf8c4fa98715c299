package com.dalralia.android.common.ui.image;

/**
 * Unique identifier of a cached image file to be downloaded.
 * This identifier is defined in terms of the URL used to return the image file to be downloaded and the image display options.
 */
final class CacheKey {

	private String url;
	private ImageOptions options;
	
	public CacheKey(String url, ImageOptions options) {
		this.url = url;
		this.options = options;
	}
	
	/**
	 * The URL must not be null. A null options value is a separate key from any ImageOptions, even
	 * one holding only default values.
	 */
	@Override
	public final int hashCode() {
		int result = 17;
		result = 31 * result + url.hashCode();
		if (options != null) {
			result = 31 * result + options.hashCode();
		}
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof CacheKey) {
			CacheKey key = (CacheKey) obj;
			// A null options value only matches another null options value.
			if (url.equals(key.url)) {
				if (options != null) {
					return (key.options != null && options.equals(key.options));
				} else {
					return (key.options == null);
				}
			}
		}
		return false;
	}
}
