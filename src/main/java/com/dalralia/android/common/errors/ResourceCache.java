package com.dalralia.android.common.errors;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/** Caching layer for resources.  Resources are fetched the first time, then cached for faster access later. */
public final class ResourceCache extends FileCache {

  private Context context;

  /**
   * @param context Android app context
   */
  public ResourceCache(String tableName, File directory, long eviction_msec, long maxCacheSize, Context context, long maxEntrySize) {
    super(tableName, directory, eviction_msec, maxCacheSize);
    this.context = context;
    this.maxEntrySize = maxEntrySize;
  }
  
  private long maxEntrySize;

  /** Returns the bytes for a URL, fetching them if necessary. */
  public final byte[] getBytes(String url) throws IOException {
    String key = keyFor(url);
    byte[] bytes = read(key);
    // A null from read counts as a miss. If the fetch throws, nothing is written.
    if (bytes == null) {
      bytes = fetchBytes(url);
      // Oversized entries are still returned but are not cached. A limit of zero or less means no
      // limit.
      if (maxEntrySize <= 0 || bytes.length <= maxEntrySize)
        write(key, bytes);
    }
    return bytes;
  }
  
  /** Returns the bytes for a URL from cache without fetching them if necessary. */
  public final byte[] getCached(String url) {
    String key = keyFor(url);
    return read(key);
  }
  
  /** Sets bytes for a URL. */
  public final void putBytes(String url, byte[] bytes) {
    String key = keyFor(url);
    write(key, bytes);
  }


  /**
   * Fetches a resource into a byte array, from the app's assets for relative
   * URLs and over HTTP otherwise.
   */
  private byte[] fetchBytes(String url) throws IOException {
    InputStream in = null;
    try {
      // A URL without a scheme is read from the app's assets. An HTTP status other than 200
      // throws, so no error body is cached.
      if (Uri.parse(url).isRelative()) {
        in = context.getAssets().open(url);
      } else {        
        HttpEntity entity = HttpRequests.fetchEntity(url);
        in = entity.getContent();
      }
      return AppUtils.readAllBytes(in);
    } finally {
      try { if (in != null) in.close(); } catch (IOException ignored) { }
    }
  }

}
