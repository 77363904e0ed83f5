/*
 * Runs on the Timer thread and only posts a message with what 1 to the home's pollHandler, so the
 * work happens on that handler's thread.
 */
package com.tormelin.home;

import android.os.Message;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
  final Changdu home;

  PollTimerTask(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void run() {
    final Message msg = new Message();
    msg.what = 1;
    home.pollHandler.sendMessage(msg);
  }
}
