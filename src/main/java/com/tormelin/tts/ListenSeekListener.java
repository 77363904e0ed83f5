/*
 * Lets the user drag the listen progress bar; only releasing the bar moves the reader and restarts
 * listening.
 */
package com.tormelin.tts;

import android.widget.SeekBar;
import android.widget.TextView;

import com.fuchun.reader.R;

/**
 * The reading progress bar (0..1000) of text-to-speech: shows the percent while dragging; on
 * release the reader goes there and listening starts again from that page.
 */
class ListenSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final ListenModeController controller;

    ListenSeekListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            ((TextView) controller.activity.findViewById(R.id.TextViewPercent)).setText(progress / 10 + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Listening stops first, so the engine does not keep speaking the old page while the
        // reader jumps.
        controller.stopListen(false, false);
        // A progress of 500 becomes 0.5, the middle of the book.
        controller.textDraw.setReadPercent(seekBar.getProgress() / 1000f);
        if (controller.listenPlayer != null && controller.listenPlayer.getPosition() != null) {
            // Resetting the offset to -1 makes the restart begin at the top of the newly shown
            // page, not at the old sentence.
            controller.listenPlayer.getPosition().reset();
        }
        controller.restartDelayed();
    }
}
