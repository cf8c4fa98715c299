package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Container;

/**
 * Represents a conditional tag override property on a container of the spec parent item.  These
 * allow the selectable items to be overridden by specific value(s) in the spec.
 */
final class TagOverride {

  /**
   * The spec container that declares the override.
   */
  public Container container;

  /**
   * The comma separated list of spec item ids that replace the selectable items.
   */
  public String tag;
}
