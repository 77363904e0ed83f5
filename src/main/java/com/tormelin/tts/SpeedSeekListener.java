/*
 * Applies the speed bar on release: it saves the value and passes it to the controller.
 */
package com.tormelin.tts;

import android.widget.SeekBar;

/**
 * The reader's speed bar in the listen panel (0..100, 50 normal): the sentence is spoken again at
 * the new speed.
 */
public class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final ListenModeController controller;

    public SpeedSeekListener(ListenModeController controller) {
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
        // The raw value is saved, even 0.
        TtsConfig.setSpeed(seekBar.getProgress());
        // The player gets at least 1, so a bar at 0 still passes a rate of 1 rather than 0.
        controller.setPlayRate(Math.max(1, seekBar.getProgress()));
        // Only a playing player restarts; a paused or stopped one is not restarted.
        if (controller.getPlayState() == 1) {
            controller.restartPlayback(TtsConfig.getMode());
        }
    }
}
