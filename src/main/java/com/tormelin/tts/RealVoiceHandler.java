/*
 * Runs the real-voice panel's refreshes on the handler's thread. Each message code calls the
 * matching controller update, and the progress and buffering codes reschedule themselves.
 */
package com.tormelin.tts;

import android.os.Handler;
import android.os.Message;

import com.fuchun.reader.R;

/**
 * Real voice's panel updates: 0 progress (every second while playing), 1 buffering (every second
 * while streaming), 2 length, 4 all three after a start or a new source, 5 the reader came back,
 * 6 playing started.
 */
class RealVoiceHandler extends Handler {

    private final ListenModeController controller;

    RealVoiceHandler(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        ListenPlayer player = controller.listenPlayer;
        // With no player there is nothing to show, so messages still queued after a release are
        // dropped.
        if (player == null) {
            return;
        }
        switch (msg.what) {
            // Progress repeats every second only while the player plays; a pause or stop ends the
            // loop after one last update.
            case 0:
                controller.updateProgress();
                // Clearing any pending copy first keeps a single progress loop alive, however
                // often message 0 is sent.
                removeMessages(0);
                if (player.getState() == 1) {
                    sendEmptyMessageDelayed(0, 1000L);
                }
                break;
            case 1:
                controller.updateSecondary();
                removeMessages(1);
                // Buffering polls go on only while streaming and not fully buffered: 60% of a
                // 100000 ms track gives 60000, which is below the duration, so polling continues.
                if (player.isStreaming() && player.getBufferedPosition() < player.getDuration()) {
                    sendEmptyMessageDelayed(1, 1000L);
                }
                break;
            case 2:
                controller.updateMax();
                break;
            case 4:
                controller.updateMax();
                controller.updateProgress();
                controller.updateSecondary();
                break;
            case 5:
            case 6:
                // Messages 5 and 6 only bring the button image back in line with the state:
                // playing shows the play image, anything else the pause image.
                if (controller.stopButton != null) {
                    controller.stopButton.setImageResource(player.getState() == 1 ? R.drawable.dn_day_real_voice_play : R.drawable.dn_day_real_voice_pause);
                }
                break;
            default:
                break;
        }
    }
}
