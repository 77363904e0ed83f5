/*
 * On login success, copies the current session user into the pay user info, loads the avatar, and
 * fills in the name and coin views. It then marks the home as logged in and refreshes the tabs and
 * the shelf edit state. On failure it calls retryLoad.
 */
package com.tormelin.home;

import android.content.SharedPreferences;
import android.view.View;

import com.tormelin.home.login.LoginCallback;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionUser;
import com.changdupay.app.PayUserManager;
import com.fuchun.reader.R;

class LoginStateCallback extends LoginCallback {
  final Changdu home;

  LoginStateCallback(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onLoginSuccess() {
    final SessionUser user = SessionManager.getCurrentUser();
    String avatarUrl = home.appendToNetWorkUrl(user.getAvatarUrl());
    PayUserManager.getInstance().userInfo.account = user.getAccount();
    PayUserManager.getInstance().userInfo.nickname = user.getNickname();
    PayUserManager.getInstance().userInfo.coin = user.getChangduCoin();
    PayUserManager.getInstance().userInfo.giftCoin = user.getGiftCoin();
    PayUserManager.getInstance().userInfo.loginTime = user.getLoginTime();
    // Each home view is skipped when null. The loaded avatar is applied later by
    // AvatarLoadListener, not here.
    if (home.avatarView != null && home.imageLoader != null) {
      home.imageLoader.loadDrawable(avatarUrl, R.drawable.default_big_avatar, 0, 0, DisplayUtil
        .dipToPx(9.0F), new AvatarLoadListener(this));
    }
    if (home.nameView != null) {
      home.nameView.setText(user.getNickname());
      if (home.mainHandler != null) {
        // Message 1000 carrying true is posted only when the name view exists.
        home.mainHandler.obtainMessage(1000, Boolean.valueOf(true)).sendToTarget();
      }
    }
    if (home.nameTipView != null) {
      home.nameTipView.setVisibility(View.GONE);
    }
    if (home.changduCoinText != null) {
      home.changduCoinText.setText(String.valueOf(user.getChangduCoin()));
    }

    if (home.giftCoinView != null) {
      home.giftCoinView.setText(String.valueOf(user.getGiftCoin()));
    }
    home.updateSignPoint();

    home.userLoggedIn = true;
    home.onTabRefresh();
    home.updateShelfEditState();
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences sp = home.getSharedPreferences("setting", 0);
    // markFirstRun runs only when the is_first_in setting is true, and it receives these
    // preferences with the login time.
    if (sp.getBoolean("is_first_in", false)) {
      home.markFirstRun(sp, user.getLoginTime());
    }
  }

  @Override
  public void onLoginFailed() {
    home.retryLoad();
  }
}
