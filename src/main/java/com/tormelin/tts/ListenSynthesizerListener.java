/*
 * Drives the sentence loop. Each finished utterance hops to the UI thread, advances the shared
 * position, and asks the controller to start the next sentence.
 */
package com.tormelin.tts;

import com.iflytek.speech.SynthesizerListener;

/**
 * The engine's callbacks: when a sentence is spoken, listening goes on with the next one (the
 * reader turns the page as needed) and stops at the end of the book or on an error.
 */
class ListenSynthesizerListener implements SynthesizerListener {

    private final ListenModeController controller;

    ListenSynthesizerListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent) {
    }

    @Override
    public void onBufferProgress(int percent) {
    }

    @Override
    public void onCompleted(final int code) {
        // Engines call back on their own threads, so the position and the views are changed here
        // on the UI thread.
        controller.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListenPlayer player = controller.listenPlayer;
                // A late callback that arrives after a stop, pause or release is dropped, and so
                // is one that has no position to advance.
                if (player == null || player.getState() != 1 || player.getPosition() == null) {
                    return;
                }
                // Any nonzero code ends listening as an error.
                if (code != 0) {
                    controller.stopListen(true, true);
                    return;
                }
                // Moving the offset to the sentence's end makes the next start pick up right after
                // it: a sentence spanning 120..185 leaves the offset at 185.
                player.getPosition().offset = player.getPosition().end;
                // The player is released only when the next start fails and the reader is at the
                // end of the book.
                if (!controller.startPlayback(false, false) && controller.textDraw.isEndOfBook()) {
                    controller.releasePlayer();
                }
            }
        });
    }
}
