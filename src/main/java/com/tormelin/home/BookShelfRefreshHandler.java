/*
 * On any message, looks up a BookShelfActivity on the ActivityStack and calls updateAvatar with
 * the flag fixed at construction. The message contents are not read, and nothing happens when no
 * shelf activity is found.
 */
package com.tormelin.home;

import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.common.ActivityStack;

class BookShelfRefreshHandler extends Handler {
  final Changdu home;
  private final boolean reloadFlag;

  BookShelfRefreshHandler(Changdu owner, final boolean reloadFlag) {
    this.home = owner;
    this.reloadFlag = reloadFlag;
  }

  @Override
  public void handleMessage(final Message msg) {
    BaseActivity act =
      ActivityStack.getInstance().findActivity(new BookShelfRefreshFilter(this));
    if (act != null && act instanceof BookShelfActivity) {
      ((BookShelfActivity) act).updateAvatar(reloadFlag);
    }

  }
}
