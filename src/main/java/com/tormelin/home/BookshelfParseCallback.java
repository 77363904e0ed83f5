/*
 * Passes the parsed shelf update count to updateShelfBadge on the static Changdu instance, not on
 * home. It does nothing when the result, that instance or its tabGroup is null.
 */
package com.tormelin.home;

import com.tormelin.bookshelf.ShelfUpdateResult;
import com.tormelin.changdulib.parser.ndb.ParseCallback;

class BookshelfParseCallback extends ParseCallback<ShelfUpdateResult> {
  final Changdu home;

  BookshelfParseCallback(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onParsed(final ShelfUpdateResult result) {
    if (result == null || Changdu.instance == null || Changdu.instance.tabGroup == null) {
      return;
    }

    Changdu.instance.updateShelfBadge(result.count);
  }
}
