/*
 * Created by SignInTask and fired once after a delay. If the network is connected at that moment,
 * it refreshes the suspending view of the task's Changdu; otherwise it hides it.
 */
package com.tormelin.home;

import android.os.Handler;
import android.os.Message;

import com.tormelin.download.NetworkUtils;

class NetworkCheckHandler extends Handler {
  final SignInTask signTask;

  NetworkCheckHandler(SignInTask owner) {
    this.signTask = owner;
  }

  @Override
  public void handleMessage(final Message msg) {
    if (NetworkUtils.isConnected()) {
      signTask.home.onSuspendingRefresh();
    } else {
      signTask.home.hideSuspendingView();
    }
  }
}
