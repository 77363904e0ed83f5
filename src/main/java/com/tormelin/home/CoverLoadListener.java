/*
 * Shows a loaded image as the home avatar and stores it in the pay user info. Unlike
 * AvatarLoadListener, it takes the Bitmap argument directly, with no cast.
 */
package com.tormelin.home;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.changdupay.app.PayUserManager;

class CoverLoadListener implements com.tormelin.common.image.ImageLoader.PullListener {
  final Changdu home;

  CoverLoadListener(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onPulled(int key, final Bitmap bmp, final Drawable dr, String url) {
    home.avatarBitmap = bmp;
    home.avatarView.setImageBitmap(home.avatarBitmap);
    PayUserManager.getInstance().userInfo.avatar = home.avatarBitmap;
  }
}
