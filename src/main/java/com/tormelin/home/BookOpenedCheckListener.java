/*
 * Handles the 8004 book response. With result state 10000 it resolves the book directory. If no
 * .ndl file named after the book exists there, it registers the book as an online book and posts
 * message 2 to bookCheckHandler after 3 s. If the file exists, it posts message 3 after 2 s. Other
 * result states and pull errors are only logged, and a null response does nothing.
 */
package com.tormelin.home;

import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.netprotocol.ProtocolData;

import java.io.File;

class BookOpenedCheckListener implements com.tormelin.common.image.LoadCallback {
  final Changdu home;

  BookOpenedCheckListener(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onPulled(int key, final Object obj, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    handleBookPulled(key, (ProtocolData.Response_8004_Book) obj, entry);
  }

  public void handleBookPulled(int key, final ProtocolData.Response_8004_Book ndData, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    if (null != ndData && ndData.resultState == 10000) {
      String bookPath = PathUtils.getBookPath();

      // A non-empty book path becomes the primary path when it equals it, and the secondary path
      // otherwise. An empty one stays empty and skips the rest.
      if (!TextUtils.isEmpty(bookPath)) {
        if (bookPath.equals(PathUtils.getPrimaryPath())) {
          bookPath = PathUtils.getPrimaryPath();
        } else {
          bookPath = PathUtils.getSecondaryPath();
        }
      }
      if (!TextUtils.isEmpty(bookPath)) {
        File file = new File(bookPath, ndData.bookName + ".ndl");
        if (!file.exists()) {
          BookIdUtils.addOnlineBook(false, ndData.bookName, String.valueOf(ndData.bookId), 5, ndData.readOnlineHref, false);
          // The handler may be null, in which case the book is still registered but no follow-up
          // message is posted.
          if (home.bookCheckHandler != null) {
            home.bookCheckHandler.sendMessageDelayed(home.bookCheckHandler.obtainMessage(2),
              3000);
          }
        } else {
          if (home.bookCheckHandler != null) {
            home.bookCheckHandler.sendMessageDelayed(home.bookCheckHandler.obtainMessage(3),
              2000);
          }
        }
      }
    } else if (ndData != null) {
      Log.e("hasOpened", "pullNdData 8004 onPulled resultState:" + ndData.resultState);
    }
  }

  @Override
  public void onError(int key, int errorCode, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    Log.e("hasOpened", "pullNdData 8004 error:" + errorCode);
  }
}
