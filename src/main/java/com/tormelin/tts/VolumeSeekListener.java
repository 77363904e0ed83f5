/*
 * Saves the dragged volume and passes it to the current player, if there is one.
 */
package com.tormelin.tts;

import android.widget.SeekBar;

/**
 * The volume bar: kept in the settings and given to the player.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final ListenModeController controller;

    VolumeSeekListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applied only on release, so one drag writes the preferences once.
        TtsConfig.setVolume(seekBar.getProgress());
        if (controller.listenPlayer != null) {
            // Players read the field the next time they start speaking; the Android engine player
            // never reads it.
            controller.listenPlayer.setVolume(seekBar.getProgress());
        }
    }
}
