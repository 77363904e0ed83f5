/*
 * Cancel button of the install dialog: it only dismisses the dialog and calls nothing on the
 * controller.
 */
package com.tormelin.tts;

import android.content.DialogInterface;

/**
 * Leaves the engine uninstalled.
 */
class InstallCancelListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;

    InstallCancelListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
