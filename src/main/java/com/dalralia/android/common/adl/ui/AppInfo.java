/*
 * Reads the bundled info.properties asset once at construction and answers lookups from it.
 * getInfo returns null for absent keys.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppInfo {
  private Properties properties;
  
  public AppInfo(Context ctx) throws IOException {
    AssetManager assetManager = ctx.getAssets();
    InputStream in = assetManager.open("info.properties");
    try {
      // A missing asset makes the constructor throw IOException. The stream is closed even when
      // loading fails, and close errors are ignored.
      properties = new Properties();
      properties.load(in);
    }
    finally {
      try {
        in.close();
      }
      catch (IOException e) { }
    }
  }
  
  public final String getInfo(String name) {
    return properties.getProperty(name);
  }
}
