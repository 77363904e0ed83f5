/*
 * Handles the real-voice transport buttons against the current player and refreshes the panel
 * right away.
 */
package com.tormelin.tts;

import android.view.View;

import com.fuchun.reader.R;

/**
 * Real voice's transport buttons: play/pause, and 15 seconds back or forward.
 */
class TtsControlClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    TtsControlClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ListenPlayer player = controller.listenPlayer;
        if (player == null) {
            return;
        }
        if (v.getId() == R.id.img_stop) {
            // Playing pauses and anything else resumes; the button image is set at once rather
            // than waiting for the state callback.
            if (player.getState() == 1) {
                controller.pausePlayer();
                controller.stopButton.setImageResource(R.drawable.dn_day_real_voice_pause);
            } else {
                controller.resumePlayer();
                controller.stopButton.setImageResource(R.drawable.dn_day_real_voice_play);
            }
        } else {
            // Any button other than back, and other than play, counts as forward.
            int step = v.getId() == R.id.img_to_pre ? -15000 : 15000;
            // The target is clamped to 0..duration: at 10000 ms a back step gives max(0, -5000),
            // which is 0.
            player.seekTo(Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + step)));
            // The bar is refreshed now because the progress loop may be stopped while paused.
            controller.updateProgress();
        }
    }
}
