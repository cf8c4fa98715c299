package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.Named;

/**
 * An object that provides a spec item id.
 */
public interface ItemIdProvider extends Named {

  /**
   * Returns the spec item id.
   */
  public String getItemId();
}
