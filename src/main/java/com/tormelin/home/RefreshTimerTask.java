/*
 * Runs on the Timer thread and only posts a message with what 1 to the home's refreshHandler, so
 * the refresh runs on that handler's thread.
 */
package com.tormelin.home;

import android.os.Message;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
  final Changdu home;

  RefreshTimerTask(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void run() {
    final Message msg = new Message();
    msg.what = 1;
    home.refreshHandler.sendMessage(msg);
  }
}
