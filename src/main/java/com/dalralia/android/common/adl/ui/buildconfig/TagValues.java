package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The display name, tags, and values that should be shown in a spinner.
 */
public final class TagValues {

  private String name;
  /**
   * Keys and values are parallel lists; index i of each belongs to the same pair.
   */
  private List  keys;
  private List  values;


  public TagValues(String name) {
    this.name = name;
    this.keys = new ArrayList();
    this.values = new ArrayList();
  }


  public final String getName() {
    return name;
  }


  public final int size() {
    return this.keys.size();
  }


  public final String getKey(int i) {
    return (String) this.keys.get(i);
  }


  public final String getValue(int i) {
    return (String) this.values.get(i);
  }


  /**
   * Adds a key/value pair to this set.  If the set already contains either of these strings, the
   * pair will not be added, to avoid duplicates.
   */
  public final void addPair(String key, String value) {
    // Example: after ("a","1"), both ("a","2") and ("b","1") are dropped.
    if (!keys.contains(key) && !values.contains(value)) {
      keys.add(key);
      values.add(value);
    }
  }
}
