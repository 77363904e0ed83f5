/*
 * Trims the download folder under the app path. It lists the files, sorts them with
 * FileTimeComparator and deletes six of them. A missing folder does nothing.
 */
package com.tormelin.home;

import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.util.file.FileListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class DownloadCacheTrimmer implements Runnable {
  final Changdu home;

  DownloadCacheTrimmer(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void run() {
    String path = PathUtils.buildPath("/download");
    File file = new File(path);
    if (file != null && file.exists()) {
      ArrayList<File> listFiles = FileListUtils.listFiles(file, "");
      // Once 20 or more files have piled up, delete the first six in sorted order
      if (listFiles.size() >= 20) {
        Collections.sort(listFiles, new FileTimeComparator(this));
        for (int i = 0; i < 6; i++) {
          listFiles.get(i).delete();
        }
      }
    }
  }
}
