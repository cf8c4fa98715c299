/*
 * Declares a single getName accessor for objects that report a name as a string.
 */
package com.dalralia.android.common.adl.ui;

public abstract interface Named
{
  public abstract String getName();
}
