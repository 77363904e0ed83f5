/*
 * Matches the same way as the other shelf filters: accept is true only for a BookShelfActivity,
 * and null gives false.
 */
package com.tormelin.home;

import com.tormelin.bookshelf.BookShelfActivity;

class BookShelfActivityMatcher implements com.tormelin.common.ActivityStack.ActivityFilter {
  final Changdu home;

  BookShelfActivityMatcher(Changdu owner) {
    this.home = owner;
  }

  @Override
  public boolean accept(final com.tormelin.BaseActivity activity) {
    return activity != null && activity instanceof BookShelfActivity;
  }
}
