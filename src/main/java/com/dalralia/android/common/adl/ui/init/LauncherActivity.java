package com.dalralia.android.common.adl.ui.init;

import com.dalralia.android.common.LayoutIds;

/**
 * The launcher: runs the start-up steps of InitActivity behind a plain splash screen.
 */
public class LauncherActivity extends InitActivity {

  @Override
  protected void setupViews() {
    setContentView(LayoutIds.splash);
  }
}
