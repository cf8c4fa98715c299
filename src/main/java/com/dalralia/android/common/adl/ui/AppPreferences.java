/*
 * Wraps the default shared preferences and stores every value as a string: the typed getters parse
 * strings, and the typed setters format values before calling putString. Each write is committed
 * synchronously on its own, and a null value removes the key instead of storing it.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public final class AppPreferences
{
  private SharedPreferences prefs;
  
  public AppPreferences(Context ctx)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
  }
  
  public final String getString(String name, String defaultValue)
  {
    return prefs.getString(name, defaultValue);
  }
  
  public final long getLong(String name)
  {
    // A missing or non-numeric value reads as 0.
    String s = prefs.getString(name, null);
    if (s != null) {
      try
      {
        return Long.parseLong(s);
      }
      catch (NumberFormatException e) {}
    }
    return 0L;
  }
  
  public final boolean getBoolean(String name)
  {
    String s = prefs.getString(name, null);
    // True for "1" or, ignoring case, "true"; putBoolean writes "1" or "0".
    return (s != null) && ((s.equals("1")) || (s.equalsIgnoreCase("true")));
  }
  
  public final double getDouble(String name)
  {
    String s = prefs.getString(name, null);
    if (s != null) {
      try
      {
        return Double.parseDouble(s);
      }
      catch (NumberFormatException e) {}
    }
    return 0.0D;
  }
  
  public final void putString(String name, String value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    // Null removes the key, so a later getString returns the caller's default.
    if (value != null) {
      editor.putString(name, value);
    } else {
      editor.remove(name);
    }
    editor.commit();
  }
  
  public final void putLong(String name, long value)
  {
    putString(name, Long.toString(value));
  }
  
  public final void setToZero(String name)
  {
    // Stores "0", which getLong and getDouble read as zero and getBoolean reads as false.
    putString(name, Integer.toString(0));
  }
  
  public final void putBoolean(String name, boolean value)
  {
    putString(name, value ? "1" : "0");
  }
  
  public final void putDouble(String name, double value)
  {
    putString(name, Double.toString(value));
  }
  
  public final Set getAllKeys()
  {
    return prefs.getAll().keySet();
  }
}
