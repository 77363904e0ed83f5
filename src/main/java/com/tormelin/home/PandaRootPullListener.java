/*
 * Turns a 1012 response into a call of the PandaCallback. Root entries come first: the first one
 * that PandaAdvertHelper.isRootValid accepts is reported, either with its cached image path or,
 * after starting its download, with a null path. Only when there are no root entries is the first
 * advert checked against its begin and end times and its file at advertPath. Any other outcome
 * goes through onError, which records the failure, reports it and pulls 1012 again with a
 * PandaRetryCallback.
 */
package com.tormelin.home;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.AppSettings;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.DisplayUtil;

import java.io.File;
import java.util.List;

class PandaRootPullListener implements com.tormelin.common.image.LoadCallback {
  private final PandaAdvertHelper.PandaCallback callback;
  private final Context context;
  /**
   * When true, handlePandaInfo skips every check and ends in onError.
   */
  private final boolean showAdvert;
  private final String pandaDir;
  private final String advertPath;
  private final String pandaKey;
  final PandaAdvertHelper owner;

  PandaRootPullListener(PandaAdvertHelper owner, final boolean showAdvert, final Context context, final PandaAdvertHelper.PandaCallback callback, final String pandaDir, final String advertPath, final String pandaKey) {
    this.owner = owner;
    this.showAdvert = showAdvert;
    this.context = context;
    this.callback = callback;
    this.pandaDir = pandaDir;
    this.advertPath = advertPath;
    this.pandaKey = pandaKey;
  }

  @Override
  public void onPulled(int key, final Object obj, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    handlePandaInfo(key, (ProtocolData.Response_1012) obj, entry);
  }

  public void handlePandaInfo(final int key, final ProtocolData.Response_1012 ndData, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    boolean found = false;
    if (ndData != null && !showAdvert) {
      final List<ProtocolData.PandaRootInfo> infoList = ndData.pandaRootInfoList;
      final List<ProtocolData.PandaAdvInfo> advertList = ndData.pandaAdvInfoList;
      // Adverts are looked at only when the root list is null or empty. A non-empty root list with
      // no valid entry ends in onError.
      if (infoList != null && !infoList.isEmpty()) {
        final int infoSize = infoList.size();
        for (int i = 0; i < infoSize; i++) {
          ProtocolData.PandaRootInfo item = infoList.get(i);
          if (item == null) {
            continue;
          }
          if (PandaAdvertHelper.isRootValid(context, item.name, item.version)) {
            found = true;
            if (callback != null) {
              final String filePath = pandaDir + item.iD;
              final File file = new File(filePath);
              final PandaAdvertHelper.RootInfoHolder holder = owner.new RootInfoHolder();
              holder.info = item;
              // The image counts as cached only when it is a regular file longer than zero bytes.
              if (file.exists() && file.isFile() && file.length() > 0) {
                callback.onResult(true, filePath, 0, holder, null);
              } else {
                owner.downloadImage(filePath, item.imgSrc);
                callback.onResult(true, null, 0, holder, null);
              }
            }
            break;
          }
        }
      } else if (advertList != null && !advertList.isEmpty()) {
        final ProtocolData.PandaAdvInfo advertInfo = advertList.get(0);
        if (advertInfo == null) {
          found = false;
        } else {
          final long currentTime = System.currentTimeMillis();
          long start = AppAdvertDialog.parseTime(advertInfo.beginTime);
          long end = AppAdvertDialog.parseTime(advertInfo.endTime);
          // The advert qualifies only while now lies between begin and end, both ends inclusive.
          if (start > currentTime || end < currentTime) {
            found = false;
          } else {
            final File file = new File(advertPath);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
              found = false;
            } else {
              // found is set before the callback check, so a valid entry with a null callback
              // still avoids onError.
              found = true;
              if (callback != null) {
                callback.onResult(true, advertPath, owner.getDurationMillis(advertInfo.duration), null, advertInfo);
              }
            }
          }
        }
      }
    }
    if (!found) {
      onError(key, 0, entry);
    }
  }

  @Override
  public void onError(int key, int errorCode, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    // The failure is recorded for pandaKey and advertPath before the callback hears of it.
    owner.markFailed(pandaKey, advertPath);
    if (callback != null) {
      callback.onResult(false, null, 0, null, null);
    }
    // No retry is sent when the server URL is empty.
    if (TextUtils.isEmpty(DisplayUtil.getServerUrl())) {
      return;
    }
    final NetWriter netWriter = new NetWriter();
    netWriter.append("clientver", ApplicationInit.versionName);
    netWriter.append("type", AppSettings.getInstance().isGenderMale() ? 1 : 0);
    String url = netWriter.url(1012);
    // The retry reuses the same key and pandaKey and sends type 1 or 0 from isGenderMale. Its
    // result goes to PandaRetryCallback, not back to this listener.
    owner.pullRequest.pullNdData(DataPullRequest.LoadSource.ACT, key, url, ProtocolData.Response_1012.class, null, pandaKey, new PandaRetryCallback(this, context, pandaDir, advertPath), false);
  }
}
