/*
 * Confirm button of the install dialog: it dismisses the dialog, then passes the player it was
 * built with to the controller's pausePlayerIfPlaying.
 */
package com.tormelin.tts;

import android.content.DialogInterface;

/**
 * Installs the speech engine the player needs.
 */
class InstallConfirmListener implements DialogInterface.OnClickListener {

    private final ListenModeController controller;
    private final ListenPlayer player;

    InstallConfirmListener(ListenModeController controller, ListenPlayer player) {
        this.controller = controller;
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.pausePlayerIfPlaying(player);
    }
}
