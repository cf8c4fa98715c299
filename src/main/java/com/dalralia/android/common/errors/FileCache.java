package com.dalralia.android.common.errors;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to perform caching using files in an app's {@link File} directory. Used
 * values can be persisted by file read {@link System#currentTimeMillis} times,
 * and files with oldest read times may be chosen for freeing disk space.
 * <p>
 * The values associated with keys are persisted as contents of files with the
 * name of the file being the MD5 hash of the key. This is to handle the large
 * variety of keys possible, and yet keep the storage mechanism simple. The key
 * is therefore not stored anywhere unless the selected sub-class chooses to do
 * so.
 * <p>
 * Synchronization is done at {@link FileCache} level, so even indexed access to
 * the cache files is synchronized by this class.
 */
public abstract class FileCache {

  /**
   * Registry keyed by cache key. Registering another instance with the same key replaces the
   * earlier one.
   */
  private static final Map<String, FileCache> instances = new HashMap<String, FileCache>();

  private static final String logTag = FileCache.class.getName();

  /**
   * Unique string key for the cache which can be used by {@link #getInstance}
   * to get the instance of the cache.
   */
  private String key;

  private File directory;

  private long maxBytes;

  private long maxAgeMillis;

  /**
   * Get the {@link FileCache} instance created for given key. It is assumed
   * that the caller has created the instance using the constructor already, and
   * now wants to find that instance (e.g. in some other activity).
   */
  public static FileCache getInstance(String key) {
    return instances.get(key);
  }

  /**
   * Deletes only the plain files directly in cacheDir and leaves subdirectories in place. A
   * directory that cannot be listed gives null, and nothing happens.
   */
  public static void clearDirectory(File cacheDir) {
    File[] cacheFiles = cacheDir.listFiles();
    if (cacheFiles != null) {
      for (File cacheFile : cacheFiles) {
        if (!cacheFile.isDirectory()) {
          cacheFile.delete();
        }
      }
    }
  }

  /**
   * Register a {@link FileCache} implementation with this base class.
   */
  public static void register(FileCache instance) {
    instances.put(instance.key, instance);
  }

  /**
   * Clear all registered {@link FileCache}s.
   */
  public static void clearAll() {
    Collection<FileCache> allCaches = instances.values();
    for (FileCache cache : allCaches) {
      cache.clear();
    }
  }

  /**
   * Only for instance based calls; use {@link #clearAll()} to iterate over
   * registered caches and clear them all.
   */
  private synchronized void clear() {
    File[] cacheFiles = this.directory.listFiles();
    if (cacheFiles != null) {
      for (File cacheFile : cacheFiles) {
        cacheFile.delete();
      }
    }
  }

  /**
   * Initialize the cache.
   * 
   * @param key
   *          unique key of the cache, also the name of its sub-directory
   * @param cacheDir
   *          the directory in which the files for cache will be maintained
   * @param maxBytes
   *          the maximum bytes of disk to be used for this cache. 0 means no
   *          limit, else least used entries are evicted
   * @param maxAgeMillis
   *          the maximum age in milliseconds that cache files should be
   *          retained; 0 means no limit
   */
  protected FileCache(String key, File cacheDir, long maxBytes,
      long maxAgeMillis) {
    this.key = key;
    // Each cache lives in its own sub-directory named by its key, so a key must be a valid file
    // name.
    this.directory = new File(cacheDir, key);
    this.maxBytes = maxBytes;
    this.maxAgeMillis = maxAgeMillis;
    if (!this.directory.exists()) {
      if (!this.directory.mkdirs()) {
        throw new IllegalArgumentException(
            "Could not create cache directory: "
                + this.directory.getName());
      }
    }
    else {
      if (!this.directory.isDirectory()) {
        throw new IllegalArgumentException("Given cache directory "
            + this.directory.getName() + " is not a directory");
      }
    }
  }

  /**
   * Returns null when the file is missing or cannot be read.
   */
  protected final synchronized byte[] read(String fileName) {
    File cacheFile = new File(this.directory, fileName);
    // check that a file exists for given url hash
    if (cacheFile.exists()) {
      try {
        FileInputStream cacheStream = new FileInputStream(cacheFile);
        byte[] data;
        try {
          data = AppUtils.readAllBytes(cacheStream);
        } finally {
          try {
            cacheStream.close();
          } catch (IOException e) {
            // nothing to be done
          }
        }
        // set the last modified to right now to signal that it was used
        cacheFile.setLastModified(System.currentTimeMillis());
        // A failed setLastModified is ignored, and the data is still returned.
        return data;
      } catch (IOException e) {
        Log.w(logTag, "Error reading cache file: "
            + cacheFile.getName(), e);
      }
    }
    return null;
  }

  /**
   * Write the given bytes to the named cache file. Before writing, this calls
   * "evictIfNeeded" to clean up older entries and make space, if the
   * "maxBytes" is not 0.
   * 
   * @param fileName
   *          name of the cache file
   * @param bytes
   *          the contents to write
   */
  protected final synchronized void write(String fileName, byte[] bytes) {
    // Space is made before the file is written, counting the full new length as incoming.
    evictIfNeeded(bytes.length);
    File cacheFile = new File(this.directory, fileName);
    try {
      // the output stream truncates the file if it already exists
      cacheFile.createNewFile();
      FileOutputStream cacheStream = new FileOutputStream(cacheFile);
      try {
        cacheStream.write(bytes);
      } finally {
        try {
          cacheStream.close();
        } catch (IOException e) {
          // nothing to be done
        }
      }
    } catch (IOException e) {
      // Write failures are only logged, so a caller cannot tell whether the entry was stored.
      Log.w(logTag, "Error writing cache file: "
          + cacheFile.getName(), e);
    }
  }

  /**
   * Get the file name to be used for given key string by taking its hex MD5
   * hash.
   */
  protected static String keyFor(String key) {
    // Any key maps to a fixed 32-character hex name, so key length and characters never affect
    // file naming.
    try {
      return md5Hex(key.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // should never happen!
      throw new RuntimeException(e.toString());
    }
  }

  private static String md5Hex(byte[] bytes) {
    MessageDigest messageDigest;
    try {
      messageDigest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // should never happen
      throw new RuntimeException(e.toString());
    }
    byte[] md5 = messageDigest.digest(bytes);
    // create the hex string, last byte first
    StringBuffer buffer = new StringBuffer(md5.length * 2);
    // Bytes are emitted last to first, so names differ from the usual MD5 hex string. Changing the
    // order would leave existing cache files under names that are no longer looked up.
    for (int index = md5.length - 1; index >= 0; index--) {
      byte low = (byte)(md5[index] & 15);
      // The mask after >>> drops the sign bits from byte-to-int widening: byte 0xF0 (-16) widens
      // to 0xFFFFFFF0, shifts to 0x0FFFFFFF and masks to 15.
      byte high = (byte)((md5[index] >>> 4) & 15);
      // Each nibble becomes one lowercase hex digit, e.g. byte 0xAB gives 'a' then 'b'.
      if (high < 10) {
        buffer.append((char)('0' + high));
      }
      else {
        buffer.append((char)('a' + (high - 10)));
      }
      if (low < 10) {
        buffer.append((char)('0' + low));
      }
      else {
        buffer.append((char)('a' + (low - 10)));
      }
    }
    return buffer.toString();
  }

  /**
   * Remove files older than the maximum age, then evict least used cache
   * files until there is enough space left for "incoming" bytes.
   */
  private synchronized void evictIfNeeded(long incoming) {
    // Files unused for longer than maxAgeMillis are deleted first. Only the sizes of the kept
    // files count toward current.
    long curTime = System.currentTimeMillis();
    long current = 0;
    File[] files = this.directory.listFiles();
    if (files != null) {
      for (File file : files) {
        // first check and remove too old files
        if (this.maxAgeMillis > 0
            && file.lastModified() + this.maxAgeMillis < curTime) {
          file.delete();
        }
        else current += file.length();
      }
    }
    // Example: with maxBytes 100, current 80 and incoming 30, files are removed least used first
    // until current is at most 70 or no files are left.
    if (this.maxBytes > 0) {
      // evict enough least used files
      while ((current + incoming) > this.maxBytes) {
        // remove the file
        File leastUsed = null;
        // The directory is listed again on each pass. The file with the smallest lastModified is
        // the least recently used.
        files = this.directory.listFiles();
        if (files != null) {
          // find the LRU file in this iteration
          for (File file : files) {
            if (leastUsed == null
                || leastUsed.lastModified() > file.lastModified()) {
              leastUsed = file;
            }
          }
        }
        else leastUsed = null;
        // When incoming alone exceeds maxBytes, every file is removed and the loop ends at the
        // break with no files left.
        if (leastUsed != null) {
          current -= leastUsed.length();
          leastUsed.delete();
        }
        // done if no files are left
        else break;
      }
      return;
    }
    else return;
  }
}
