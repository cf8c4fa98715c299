/*
 * Sends user stats through InitThread.updateStats and logs any exception under InitThread's tag,
 * so it does not reach the init loop that calls it.
 */
package com.dalralia.android.common.adl.ui.init;

import android.util.Log;

final class PostInitTask extends Thread {
  final InitThread owner;

  PostInitTask(InitThread owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      InitThread.updateStats();
    } catch (Exception exception) {
      Log.e(InitThread.TAG, "INIT: Error during post-initialization",
          exception);
    }
  }
}
