/*
 * Receives the panda advert result. On success it sets exitDialogOpen and has loadingController
 * show either the root info or the timed advert image. On failure it marks loading failed, then
 * hides loading_out and fires advertFinishCallback, but only if the controller allows hiding.
 */
package com.tormelin.home;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

class PandaAdvertCallback implements PandaAdvertHelper.PandaCallback {
  final Changdu home;

  PandaAdvertCallback(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onResult(boolean succ, final String imgPath, long duration, final PandaAdvertHelper.RootInfoHolder rootInfo, final ProtocolData.PandaAdvInfo advertInfo) {
    // Without a loadingController the result is dropped entirely.
    if (home.loadingController != null) {
      if (succ) {
        if (rootInfo != null) {
          home.exitDialogOpen = true;
          home.loadingController.showRootInfo(home, imgPath, rootInfo, home.loadingListener);
        } else {
          home.exitDialogOpen = true;
          // A null rootInfo selects the advert path, which uses the duration and tabListener2.
          home.loadingController.showAdvert(imgPath, duration, advertInfo, home.tabListener2);
        }
      } else {
        home.loadingController.setLoadFailed(true);
        View v = home.findViewById(R.id.loading_out);
        if (v != null && home.loadingController.canHide()) {
          v.setVisibility(View.GONE);
          if (home.advertFinishCallback != null) {
            home.advertFinishCallback.onAdvertFinished();
          }
        }
      }
    }
  }

}
