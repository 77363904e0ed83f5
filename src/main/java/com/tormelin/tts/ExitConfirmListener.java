/*
 * Confirm button of the exit dialog: the dialog is dismissed first, then the controller releases
 * the player.
 */
package com.tormelin.tts;

import android.content.DialogInterface;

/**
 * Leaves listen mode.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;

    ExitConfirmListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.releasePlayer();
    }
}
