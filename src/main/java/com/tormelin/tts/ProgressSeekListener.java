/*
 * Drives the real-voice progress bar, whose range is in milliseconds; the label follows the drag
 * and seeking waits for release.
 */
package com.tormelin.tts;

import android.widget.SeekBar;

/**
 * Real voice's progress bar (milliseconds): shows the time while dragging, seeks on release.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final ListenModeController controller;

    ProgressSeekListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && controller.currentTimeView != null) {
            // Progress is divided down to whole seconds before formatting, so 75500 passes 75 to
            // formatTime.
            controller.currentTimeView.setText(controller.formatTime(progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller.listenPlayer != null) {
            // Seeking only on release gives the player one seek per drag; players without a
            // timeline ignore the seek.
            controller.listenPlayer.seekTo(seekBar.getProgress());
        }
    }
}
