/*
 * Click handler that releases the listen-mode player through the controller, the same call the
 * exit dialog's confirm makes, but without asking.
 */
package com.tormelin.tts;

import android.view.View;

/**
 * Leaves listen mode for reading.
 */
class ExitReadClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    ExitReadClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.releasePlayer();
    }
}
