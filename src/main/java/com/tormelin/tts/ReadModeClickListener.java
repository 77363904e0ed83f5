/*
 * Maps each mode button to a mode number; some modes have two button ids for different panels.
 * Playback restarts only when the mode differs from the saved one.
 */
package com.tormelin.tts;

import android.view.View;

import com.fuchun.reader.R;

/**
 * The listen mode buttons: online (0), local (1) and real voice (2).
 */
class ReadModeClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    ReadModeClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int mode;
        if (id == R.id.bt_read_online || id == R.id.bt_read_online_2) {
            mode = 0;
        } else if (id == R.id.bt_read_real_2 || id == R.id.bt_read_real_3) {
            mode = ListenModeController.MODE_REAL_VOICE;
        } else {
            // Any other button counts as local mode.
            mode = 1;
        }
        // Tapping the current mode's button does nothing, so playback is not restarted for no
        // change.
        if (mode != TtsConfig.getMode()) {
            controller.restartPlayback(mode);
        }
    }
}
