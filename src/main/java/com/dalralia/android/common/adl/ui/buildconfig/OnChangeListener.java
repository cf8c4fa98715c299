package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Interface definition for a callback to be invoked when some type of state is changed.
 */
public interface OnChangeListener {

  /**
   * Invoked when some state is changed.
   */
  public void onChange();
}
