/*
 * Drives a per-tick countdown for PhoneBindingActivity. Each message with what 1001 lowers the
 * activity's countdown field and shows it with a suffix string. Once it drops below zero, the
 * countdown is stopped and the counting flag cleared; unless the code is verified,
 * updateButtonState(false, true) is also called.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Handler;
import android.os.Message;

import com.fuchun.reader.R;

class PhoneBindingHandler extends Handler {

    final PhoneBindingActivity activity;

    PhoneBindingHandler(PhoneBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                activity.countdown--;
                activity.countdownView.setText(String.valueOf(activity.countdown) + activity.getResources().getString(R.string.edit_phone_text9));
                if (activity.countdown < 0) {
                    activity.stopCountdown();
                    activity.setCountingDown(false);
                    if (!activity.codeVerified)
                        activity.updateButtonState(false, true);

                }
                break;
        }
    }

}
