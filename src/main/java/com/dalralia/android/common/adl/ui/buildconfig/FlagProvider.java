package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.Named;

/**
 * An object that provides a single flag value.
 */
public interface FlagProvider extends Named {

  /**
   * Returns the boolean flag value.
   */
  public boolean isEnabled();
}
