/*
 * Reports the outcome of a push device-token update through DisplayUtil.reportPushUpdate. Result
 * state 10000 reports success with no token. Any other state, or a pull error, reports failure
 * with the token.
 */
package com.tormelin.home;

import android.util.Log;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DisplayUtil;

class PushTokenUpdateListener implements com.tormelin.common.image.LoadCallback {
  /**
   * Kept only to hand back to reportPushUpdate on failure.
   */
  private final String deviceToken;
  final DeviceRegisterRunnable owner;

  PushTokenUpdateListener(final DeviceRegisterRunnable owner, final String deviceToken) {
    this.owner = owner;
    this.deviceToken = deviceToken;
  }

  @Override
  public void onPulled(int key, final Object obj, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    handleResult(key, (ProtocolData.BaseResponse) obj, entry);
  }

  public void handleResult(int key, final ProtocolData.BaseResponse ndData, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    // A null response reports nothing at all.
    if (ndData != null) {
      if (ndData.resultState == 10000) {
        DisplayUtil.reportPushUpdate(true, null);
      } else {
        Log.e(Changdu.TAG, "push update deviceToken error:ndData = " + null);
        DisplayUtil.reportPushUpdate(false, deviceToken);
      }
    }
  }

  @Override
  public void onError(int key, int errorCode, com.tormelin.common.image.DataPullRequest.CacheEntry entry) {
    Log.e(Changdu.TAG, "push update deviceToken errorCode:" + errorCode);
    DisplayUtil.reportPushUpdate(false, deviceToken);
  }
}
