package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Refreshes a ConfigItemView when the ConfigSelection on which it is based changes its state.
 */
final class ConfigItemViewListener implements OnChangeListener {

  final ConfigItemView owner;

  ConfigItemViewListener(ConfigItemView owner) {
    this.owner = owner;
  }


  /**
   * Called by ConfigSelection when the underlying state changes.
   */
  @Override
  public final void onChange() {
    // Every state change of the selection rebuilds the whole view.
    this.owner.refresh();
  }
}
