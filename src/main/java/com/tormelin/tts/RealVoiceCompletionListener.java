/*
 * Ends listening when the real-voice audio plays through, then sets the play button to its paused
 * image.
 */
package com.tormelin.tts;

import android.media.MediaPlayer;

import com.fuchun.reader.R;

/**
 * The real-voice audio has played to its end: listening stops.
 */
class RealVoiceCompletionListener implements MediaPlayer.OnCompletionListener {

    private final ListenModeController controller;

    RealVoiceCompletionListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.stopListen(true, true);
        // The button is null-checked because the panel may not have one.
        if (controller.stopButton != null) {
            controller.stopButton.setImageResource(R.drawable.dn_day_real_voice_pause);
        }
    }
}
