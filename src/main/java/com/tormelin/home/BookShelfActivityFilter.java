/*
 * Accepts an activity only when it is a BookShelfActivity. instanceof already yields false for
 * null.
 */
package com.tormelin.home;

class BookShelfActivityFilter implements com.tormelin.common.ActivityStack.ActivityFilter {
  final Changdu home;

  BookShelfActivityFilter(Changdu owner) {
    this.home = owner;
  }

  @Override
  public boolean accept(final com.tormelin.BaseActivity activity) {
    return activity != null && activity instanceof com.tormelin.bookshelf.BookShelfActivity;
  }
}
