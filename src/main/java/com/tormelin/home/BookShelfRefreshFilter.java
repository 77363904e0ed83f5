/*
 * Used by BookShelfRefreshHandler to find a BookShelfActivity on the ActivityStack. accept is true
 * only for an instance of that class.
 */
package com.tormelin.home;

import com.tormelin.bookshelf.BookShelfActivity;

class BookShelfRefreshFilter implements com.tormelin.common.ActivityStack.ActivityFilter {
  final BookShelfRefreshHandler owner;

  BookShelfRefreshFilter(BookShelfRefreshHandler owner) {
    this.owner = owner;
  }

  @Override
  public boolean accept(final com.tormelin.BaseActivity activity) {
    return activity != null && activity instanceof BookShelfActivity;
  }
}
