/*
 * Calls logout on the owning Changdu for any message it receives, on the handler's thread.
 */
package com.tormelin.home;

import android.os.Handler;
import android.os.Message;

class HomeHandler extends Handler {
  final Changdu home;

  HomeHandler(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void handleMessage(final Message msg) {
    home.logout();
  }
}
