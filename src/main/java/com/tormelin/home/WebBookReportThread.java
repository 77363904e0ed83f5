/*
 * Builds a query string with action 1, the package name, the user id and the TelephonyManager
 * device id, then hands it to WebBookReporter.report on this background thread. Any exception
 * along the way is printed and dropped.
 */
package com.tormelin.home;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tormelin.ApplicationInit;
import com.tormelin.webbook.WebBookReporter;

class WebBookReportThread extends Thread {
  final Changdu home;
  private final long userId;

  WebBookReportThread(Changdu owner, final long userId) {
    this.home = owner;
    this.userId = userId;
  }

  @Override
  public void run() {
    try {
      String url = "action=1";
      url += "&appid=" + ApplicationInit.context.getPackageName();
      url += "&userid=" + userId;
      TelephonyManager tm = (TelephonyManager) ApplicationInit.context.getSystemService(
        Context.TELEPHONY_SERVICE);
      url += "&mac=&idfa=" + tm.getDeviceId();
      WebBookReporter.report(url);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
