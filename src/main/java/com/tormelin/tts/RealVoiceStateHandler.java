/*
 * Keeps the real-voice panel in step with every player state change: the button image, the bar's
 * maximum and the buffered mark.
 */
package com.tormelin.tts;

import com.fuchun.reader.R;

/**
 * The real-voice player's state: the play button and the progress bar follow it.
 */
class RealVoiceStateHandler implements RealVoicePlayer.StateListener {

    private final ListenModeController controller;

    RealVoiceStateHandler(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChanged(int state) {
        // Ignored once the controller has no player, which covers late callbacks after a release.
        if (controller.isPlayerNull()) {
            return;
        }
        if (controller.stopButton != null) {
            controller.stopButton.setImageResource(state == 1 ? R.drawable.dn_day_real_voice_play : R.drawable.dn_day_real_voice_pause);
        }
        controller.updateMax();
        controller.updateSecondary();
        // Entering the playing state starts the once-a-second progress loop in the panel's
        // handler.
        if (state == 1 && controller.uiHandler != null) {
            controller.uiHandler.sendEmptyMessage(0);
        }
    }
}
