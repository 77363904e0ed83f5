/*
 * Cancel button of the custom sleep-timer dialog: the soft keyboard is hidden from the input field
 * first, then the controller's updateTimerState is called with false.
 */
package com.tormelin.tts;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.DisplayUtil;

/**
 * Keeps the sleep timer as it was.
 */
class CustomTimerCancelListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;
    private final EditText editText;

    CustomTimerCancelListener(ListenModeController controller, EditText editText) {
        this.controller = controller;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DisplayUtil.hideSoftInput(editText);
        controller.updateTimerState(false);
    }
}
