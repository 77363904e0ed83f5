/*
 * Passes a player's error report on to the controller, which stops listening with both flags set
 * whatever the error code is.
 */
package com.tormelin.tts;

/**
 * A player that fails stops listening.
 */
class PlayerEventHandler implements ListenPlayerEvents.Listener {

    private final ListenModeController controller;

    PlayerEventHandler(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onError(int code) {
        controller.stopListen(true, true);
    }
}
