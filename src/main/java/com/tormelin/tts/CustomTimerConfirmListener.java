/*
 * Confirm button of the custom sleep-timer dialog: it hides the keyboard, parses the typed minutes
 * and passes minutes times 60 to the controller's applyTimer.
 */
package com.tormelin.tts;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.DisplayUtil;

/**
 * Sets the sleep timer to the minutes typed.
 */
class CustomTimerConfirmListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;
    private final EditText editText;

    CustomTimerConfirmListener(ListenModeController controller, EditText editText) {
        this.controller = controller;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DisplayUtil.hideSoftInput(editText);
        // Empty or non-numeric text leaves minutes at 0, so applyTimer gets 0; " 15 " is trimmed
        // and gives 900.
        int minutes = 0;
        try {
            minutes = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        controller.applyTimer(minutes * 60);
    }
}
