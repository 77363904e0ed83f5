/*
 * Turns the timer buttons into seconds for applyTimer.
 */
package com.tormelin.tts;

import android.view.View;

import com.fuchun.reader.R;

/**
 * The sleep timer's presets: 30, 60, 90 and 15 minutes (time_120, as the panel highlights it),
 * none, or a custom time asked in a dialog.
 */
class TimerClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    TimerClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time_30) {
            // Presets are given in seconds, so 30 minutes is 1800.
            controller.applyTimer(1800);
        } else if (id == R.id.time_60) {
            controller.applyTimer(3600);
        } else if (id == R.id.time_90) {
            controller.applyTimer(5400);
        } else if (id == R.id.time_120) {
            // 900 is 15 × 60.
            controller.applyTimer(900);
        } else if (id == R.id.time_notime) {
            controller.applyTimer(0);
        } else {
            // Every id not listed above, including the custom button, ends up here and passes -60.
            controller.applyTimer(-60);
        }
    }
}
