/*
 * Routes the sleep timer's messages to the controller on the handler's thread. A tick redraws the
 * remaining-time text, and the end message releases the player.
 */
package com.tormelin.tts;

import android.os.Handler;
import android.os.Message;

/**
 * The sleep timer's messages from the reader: a tick with the seconds left (arg1), and the end,
 * which stops listening and returns to reading.
 */
class ListenMessageHandler extends Handler {

    static final int MSG_TIMER_TICK = 1;
    static final int MSG_TIMER_END = 2;

    private final ListenModeController controller;

    ListenMessageHandler(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == MSG_TIMER_TICK) {
            controller.showTimerText(msg.arg1);
        } else if (msg.what == MSG_TIMER_END) {
            controller.releasePlayer();
        }
    }
}
