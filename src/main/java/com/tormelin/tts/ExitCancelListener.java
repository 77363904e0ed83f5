/*
 * Cancel button of the exit dialog: it only dismisses the dialog, and the controller is not
 * called.
 */
package com.tormelin.tts;

import android.content.DialogInterface;

/**
 * Stays in listen mode.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;

    ExitCancelListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
