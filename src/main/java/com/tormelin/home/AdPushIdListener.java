/*
 * Receives the 3009 response and calls initSuspending on the owning Changdu only when every pushed
 * id already appears in the stored push_id preference, or when the pull fails. A single unrecorded
 * id returns early, and nothing is started.
 */
package com.tormelin.home;

import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.netprotocol.ProtocolData;

class AdPushIdListener implements com.tormelin.common.image.LoadCallback {
  final Changdu home;

  AdPushIdListener(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onPulled(int key, final Object obj, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    handleAdPushIds(key, (ProtocolData.Response_3009) obj, entry);
  }

  public void handleAdPushIds(int key, final ProtocolData.Response_3009 ndData, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    try {
      final SharedPreferences mSharedPreferences = ApplicationInit.context.getSharedPreferences("ad_push_id",
        0);
      // Each id is looked up with indexOf in this one stored string, so an id counts as recorded
      // wherever its text appears inside it.
      String push_id = mSharedPreferences.getString("push_id", "");
      boolean isIn = false;
      if (ndData != null && ndData.items != null) {
        // Stop as soon as one of the pushed ids has not been recorded yet
        for (int i = 0; i < ndData.items.size(); i++) {
          isIn = push_id.indexOf(ndData.items.get(i).id + "") == -1 ? false : true;
          if (!isIn) {
            return;
          }
        }
      }
      // Also reached with null data or a null item list. An exception thrown above is only
      // printed, and this call is then skipped.
      home.initSuspending();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onError(int key, int errorCode, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    home.initSuspending();
  }
}
