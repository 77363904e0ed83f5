/*
 * Runnable that adds one file to the bookshelf through BookShelfItems.addBookFile, logging any
 * exception instead of rethrowing it so a failed insert does not end the calling thread.
 */
package com.tormelin.browser.filebrowser;

import android.util.Log;

import com.tormelin.bookshelf.BookShelfItems;

import java.io.File;

class BookInsertTask implements Runnable
{
   final BrowserHelper mHelper;
   private final File mFile;

   BookInsertTask(BrowserHelper helper, File file)
   {
      mHelper = helper;
      mFile = file;
   }

   @Override
   public void run()
   {
      try
      {
         BookShelfItems.addBookFile(mFile);
      }
      catch (Exception e)
      {
         Log.e(BrowserHelper.TAG, "Insert book error : " + e.getMessage());
      }
   }
}
