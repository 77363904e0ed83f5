/*
 * Performs the sign-in off the main thread. onPreExecute clears signGiftResponse, and
 * doInBackground fetches it with getCurrentSignGift only when online. On the main thread, result
 * state 10000 sets suspendState to 2, schedules a NetworkCheckHandler a second later, records the
 * sign time and credits the gift coins. State 10003 logs out and opens UserLoginActivity, and
 * other states may open SignDetailsActivity. The 10003 case, other states and a failed fetch reset
 * the float layout to sign_01.
 */
package com.tormelin.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.bookshelf.usergrade.SignDetailsActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.download.NetworkUtils;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fuchun.reader.R;

class SignInTask extends AsyncTask {
  final Changdu home;

  SignInTask(Changdu owner) {
    this.home = owner;
  }

  @Override
  protected Object doInBackground(Object[] s) {
    return doSignIn((String[]) s);
  }

  @Override
  protected void onPostExecute(final Object success) {
    handleSignResult((Boolean) success);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    home.signGiftResponse = null;
  }

  /**
   * signGiftResponse is written on the background thread and read later on the main thread. The
   * returned flag only says whether it is non-null.
   */
  protected Boolean doSignIn(String... params) {
    if (NetworkUtils.isConnected()) {
      home.signGiftResponse = home.getCurrentSignGift();
    }
    if (home.signGiftResponse != null) {
      return Boolean.valueOf(true);
    } else {
      return Boolean.valueOf(false);
    }
  }

  protected void handleSignResult(final Boolean success) {
    // Called from onPostExecute, so this reaches AsyncTask's own onPostExecute.
    super.onPostExecute(success);
    if (success) {
      NdDataHelper.setLastSignTime(System.currentTimeMillis());
      if (home.signGiftResponse != null) {
        if (home.signGiftResponse.resultState == 10000) {
          home.suspendState = 2;
          // The handler checks connectivity only when this message runs, 1000 ms later.
          new NetworkCheckHandler(this).sendEmptyMessageDelayed(0, 1000L);
          if (!TextUtils.isEmpty(home.signGiftResponse.errMsg)) {
            ToastUtils.show(home.signGiftResponse.errMsg);
          }
          if (home.signGiftResponse.resultState == 10000) {
            SessionManager.getCurrentUser().signedToday = true;
            NdDataHelper.setLastSignTime(System.currentTimeMillis());
            home.updateSignPoint();
            int nGet = home.signGiftResponse.getGiftNum;
            // The new coins and the day's sign-in are kept for the next start.
            SessionManager.getCurrentUser().addChangduCoin(nGet);
            SessionManager.setUserInfo(SessionManager.getCurrentUser());
            home.showAddNum(nGet);
            home.animateChangduCoin(nGet);
          }
        } else if (home.signGiftResponse.resultState == 10003) {
          // The server refused the session: signed out, and asked to sign in again.
          new HomeHandler(home).sendEmptyMessage(0);
          Intent login = new Intent(home, UserLoginActivity.class);
          // The login screen is started for a result with request code 1100.
          home.startActivityForResult(login, 1100);
          home.floatLayout.setBackgroundResource(R.drawable.sign_01);
        } else {
          // The details screen opens only when the server sent a message.
          if (!TextUtils.isEmpty(home.signGiftResponse.errMsg)) {
            final Intent intent = new Intent(home, SignDetailsActivity.class);
            home.startActivity(intent);
          }

          home.floatLayout.setBackgroundResource(R.drawable.sign_01);
        }
      }

    } else {
      // A false result, from no network or a null response, shows the network error toast.
      ToastUtils.show(R.string.comment_sign_network_error);
      home.floatLayout.setBackgroundResource(R.drawable.sign_01);
    }

  }
}
