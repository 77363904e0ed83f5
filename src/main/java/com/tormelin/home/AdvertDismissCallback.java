/*
 * After the network check, clears exitDialogOpen. Only when noticeId is 1, it either sends the
 * shelf guide message (guide not yet shown and network connected) or enables and shows the app
 * advert dialog.
 */
package com.tormelin.home;

import com.tormelin.common.guide.GuideManager;
import com.tormelin.download.NetworkUtils;

class AdvertDismissCallback implements SplashController.Callback {
  final Changdu home;

  AdvertDismissCallback(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onNetworkChecked() {
    home.exitDialogOpen = false;
    if (home.noticeId == 1) {
      if (!GuideManager.isGuideShown(GuideManager.GuideType.shelf) && NetworkUtils.isConnected()) {
        // noticeId is moved off 1, so a later check skips this whole branch.
        home.noticeId = -9874;
        home.sendShelfMessage();
      } else {
        AppAdvertDialog.setEnabled(true);
        AppAdvertDialog.showAdvert(home);
      }
    }
  }
}
