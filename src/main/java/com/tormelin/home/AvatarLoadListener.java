/*
 * Applies a loaded avatar to the home screen's avatar view and to the pay user info, reaching the
 * Changdu through the LoginStateCallback that created this listener.
 */
package com.tormelin.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.changdupay.app.PayUserManager;

class AvatarLoadListener implements com.tormelin.common.image.ImageLoader.PullListener {
  final LoginStateCallback owner;

  AvatarLoadListener(LoginStateCallback owner) {
    this.owner = owner;
  }

  @Override
  public void onPulled(int key, final Bitmap bmp, final Drawable dr, String url) {
    // Uses the Drawable and casts it rather than the Bitmap argument, so anything but a
    // BitmapDrawable throws here.
    owner.home.avatarBitmap = ((BitmapDrawable) dr).getBitmap();
    owner.home.avatarView.setImageBitmap(owner.home.avatarBitmap);
    PayUserManager.getInstance().userInfo.avatar = owner.home.avatarBitmap;
  }
}
