/*
 * Runs on the Timer thread and only posts a message with what 1 to the home's bookCheckHandler, so
 * the check itself runs on that handler's thread.
 */
package com.tormelin.home;

import android.os.Message;

import java.util.TimerTask;

class BookCheckTimerTask extends TimerTask {
  final Changdu home;

  BookCheckTimerTask(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void run() {
    final Message msg = new Message();
    msg.what = 1;
    home.bookCheckHandler.sendMessage(msg);
  }
}
