/*
 * Applies the push statuses from a 1014 response to the local database in two passes. First, each
 * file in the book directory has its BookRecord compared with the server entries by bookID,
 * ignoring case. A matched entry is saved and removed from the list. Entries still left are then
 * looked up in the shelf cache by bookID and saved against the first hit's path. Save failures, a
 * null list, other result states and pull errors are only logged.
 */
package com.tormelin.home;

import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.record.BookRecord;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.push.PushStatusManager;

import java.io.File;
import java.util.ArrayList;

class BookPushStatusListener implements com.tormelin.common.image.LoadCallback {
  final Changdu home;

  BookPushStatusListener(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onPulled(int key, final Object obj, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    handleBookPush(key, (ProtocolData.Response_1014) obj, entry);
  }

  public void handleBookPush(int key, final ProtocolData.Response_1014 ndData, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    if (ndData != null) {
      if (ndData.resultState == 10000) {
        ArrayList<ProtocolData.BookPushInfo> bookPushInfoList = ndData.bookPushInfoList;
        if (null == bookPushInfoList) {
          Log.e("Changdu", "pullNdData 1014 BookPushInfoList null");
        } else {
          File file = new File(PathUtils.getBookPath());
          ArrayList<String> bookList = new ArrayList<String>();
          // listFiles returns null when the path is not a readable directory. The local list then
          // stays empty, and every entry goes to the cache pass.
          File[] files = file.listFiles();
          if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
              if (files[i].isFile()) {
                String filePath = files[i].getAbsolutePath();
                if (filePath.endsWith("")) {
                  bookList.add(filePath);
                }
              }
            }
          }

          BookRecord bookRecord;
          for (String filePath : bookList) {// 本地book
            bookRecord = BookIdUtils.getBookRecord(filePath);
            ProtocolData.BookPushInfo one = null;
            for (ProtocolData.BookPushInfo item2 : bookPushInfoList) {// 服务器返回的bookpushinfo
              // Any exception while comparing, such as a null bookRecord, skips only that server
              // entry.
              try {
                if (TextUtils.isEmpty(item2.bookID)) {
                  continue;
                }
                if (item2.bookID.equalsIgnoreCase(bookRecord.bookId)) {
                  one = item2;
                  break;
                }
              } catch (Exception e) {
                continue;
              }

            }
            if (one != null) {// 更新数据库状态
              boolean success = PushStatusManager.savePushStatus(bookRecord, one.status);
              if (!success) {
                Log.e("Changdu", "pullNdData 1014 set BookPushInfo db fail,bookID:" + one.bookID + ", status:" + one.status);
              }

              // Removing the matched entry keeps it out of later local matches and the cache pass.
              // The inner loop over this list has already exited, so no iteration over it is in
              // progress.
              bookPushInfoList.remove(one);
            }
          }

          for (ProtocolData.BookPushInfo pushInfo : bookPushInfoList) {
            ArrayList<BookShelfItems.BookItem> bookItems = CacheFactory.getInstance().findBooks(pushInfo.bookID);
            // Ids unknown to the shelf cache are skipped without logging.
            if (bookItems == null || bookItems.isEmpty()) {
              continue;
            }
            // Only the first shelf item found for the id is updated, and only when it has a path.
            BookShelfItems.BookItem bookItem = bookItems.get(0);
            if (!TextUtils.isEmpty(bookItem.path)) {
              boolean success = PushStatusManager.savePushStatus(BookIdUtils.getBookRecord(bookItem.path), pushInfo.status);
              if (!success) {
                Log.e("Changdu", "pullNdData 1014 set BookPushInfo db fail,bookID:" + pushInfo.bookID + ", status:" + pushInfo.status);
              }
            }
          }
        }

      } else {
        Log.e("Changdu", "pullNdData 1014 error:" + ndData.resultState);
      }
    }
  }

  @Override
  public void onError(int key, int errorCode, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    Log.e("TextViewActivity", "pullNdData 1014 errorCode:" + errorCode);
  }
}
