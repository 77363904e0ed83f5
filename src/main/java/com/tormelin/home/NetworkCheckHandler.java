package com.tormelin.home;

import android.os.Handler;
import android.os.Message;

import com.tormelin.util.DisplayUtil;

class NetworkCheckHandler extends Handler {
  final SignInTask signTask;

  NetworkCheckHandler(SignInTask owner) {
    this.signTask = owner;
  }

  @Override
  public void handleMessage(final Message msg) {
    if (DisplayUtil.isNetworkReady(true) && DisplayUtil.isNetworkReady(false)) {
      signTask.home.onSuspendingRefresh();
    } else {
      signTask.home.hideSuspendingView();
    }
  }
}
