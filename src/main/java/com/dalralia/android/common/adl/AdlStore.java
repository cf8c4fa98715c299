/*
 * A string key-value store; AdlSection implements it with a HashMap.
 */
package com.dalralia.android.common.adl;

public interface AdlStore {
	public abstract void put(String name, String value);
  public abstract String get(String key);
}
