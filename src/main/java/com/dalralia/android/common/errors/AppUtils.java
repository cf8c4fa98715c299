/*
 * Static helpers shared across the app. loadMimeTypes fills two static fields, a connectivity
 * manager and an extension-to-mime-type map, so it must run before isNetworkAvailable,
 * isBackgroundDataAllowed and guessMimeType, which read them. readAllBytes drains a stream into
 * memory, and getStorageDirectory finds or creates the per-package files directory on external
 * storage.
 */
package com.dalralia.android.common.errors;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/** Common helper routines. */
public class AppUtils {

  private static final String TAG = AppUtils.class.getName();
  /**
   * Set only by loadMimeTypes; both network checks dereference it.
   */
  private static ConnectivityManager connectivityManager;

  /** Extensions (without dot) to mime-type strings. */
  private static Map mimeTypes;

  /** Gets the connectivity manager and loads the mime types stored in the Resources. */
  public static void loadMimeTypes(Context context) {
    connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A new map is made on each call, so reloading discards earlier entries instead of merging
    // with them.
    mimeTypes = new HashMap();
    try {
      Resources res = context.getResources();
      InputStream in = res.openRawResource(com.dalralia.android.common.R.raw.mimetypes);
      // The buffered reader, its wrapped reader and the raw stream are closed in nested finally
      // blocks, innermost first, so each one is closed even when reading fails.
      try {
        InputStreamReader reader = new InputStreamReader(in);
        try {
          BufferedReader buf = new BufferedReader(reader);
          try {
            for (String line; (line = buf.readLine()) != null;) {
              line = line.trim();
              if (line.length() == 0 || line.charAt(0) == '#') continue;
              // Each line holds a mime type followed by any number of whitespace-separated
              // extensions, so "text/html html htm" maps both html and htm to text/html. A later
              // line naming the same extension overwrites the earlier mapping.
              String[] parts = line.split("\\s+");
              for (int i = 1; i < parts.length; i++) {
                mimeTypes.put(parts[i], parts[0]);
              }
            }
          } finally {
            buf.close();
          }
        } finally {
          reader.close();
        }
      } finally {
        try { in.close(); } catch (IOException ignored) { }
      }
    } catch (IOException ex) {
      // A read failure keeps the entries parsed so far, and guessMimeType returns null for
      // extensions it never reached.
      Log.w(TAG, "Unable to read mime types", ex);
    }
  }

  /** Returns true if the network is connected. */
  public static boolean isNetworkAvailable() {
    NetworkInfo net = connectivityManager.getActiveNetworkInfo();
    return net != null && net.isConnected();
  }

  /** Returns true if background data is allowed; always true on Amazon Kindle devices. */
  public static boolean isBackgroundDataAllowed() {
    // The manufacturer and model check returns true even when the platform setting is off; the
    // model match is a case-insensitive substring test.
    return connectivityManager.getBackgroundDataSetting() || Build.MANUFACTURER.equalsIgnoreCase("amazon") && Build.MODEL.toLowerCase().contains("kindle");
  }

  /** Reads a stream fully into a byte array. */
  public static byte[] readAllBytes(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Reads in 4096-byte chunks until read returns -1. The stream is not closed here, so the
    // caller stays responsible for it.
    byte[] bytes = new byte[4096];
    for (;;) {
      int len = in.read(bytes);
      if (len < 0) break;
      buf.write(bytes, 0, len);
    }
    return buf.toByteArray();
  }

  /** Guesses a mime type based on a resource filename extension. */
  public static String guessMimeType(String uriString) {
    // The platform's name-based lookup runs first, and the bundled table is consulted only when it
    // returns null.
    String type = URLConnection.guessContentTypeFromName(uriString);
    if (type == null) {
      Uri uri = Uri.parse(uriString);
      String path = uri.getPath();
      // For paths ending in getFile, the file name comes from the p query parameter, so
      // ".../getFile?p=Docs/Report.PDF" gives the path docs/report.pdf.
      if (path.endsWith("getFile")) {
        String p = uri.getQueryParameter("p");
        if (p != null) {
          path = p.toLowerCase();
        }
      }
      // Strips the directory and then everything up to the last dot, so docs/report.pdf becomes
      // pdf; a name with no dot is looked up whole.
      int slash = path.lastIndexOf("/");
      if (slash >= 0) {
        path = path.substring(slash + 1);
      }
      int dot = path.lastIndexOf(".");
      if (dot >= 0) {
        path = path.substring(dot + 1);
      }
      path = path.toLowerCase();
      type = (String)mimeTypes.get(path);
    }
    return type;
  }

  /** Gets the directory for local storage files, if any. */
  public static File getStorageDirectory(Context context) {
    File root = Environment.getExternalStorageDirectory();
    if (root.exists()) {
      // Builds root/Android/data/<package>/files/ and creates it, with its parents, if it is
      // missing. Null is returned when creation fails or the storage root does not exist.
      File directory = new File(root.getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/");
      if (!directory.exists()) {
        if (!directory.mkdirs()) {
          directory = null;
        }
      }
      return directory;
    } else {
      return null;
    }
  }

}
