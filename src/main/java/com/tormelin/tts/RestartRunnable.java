/*
 * Runs after a restart delay: it hides the waiting indicator and, if a player still exists, tries
 * to start listening.
 */
package com.tormelin.tts;

/**
 * Starts listening again after a change of mode, role or place.
 */
class RestartRunnable implements Runnable {

    private final ListenModeController controller;

    RestartRunnable(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.activity.hideWaiting();
        // A player released in the meantime is not brought back.
        if (!controller.isPlayerNull()) {
            controller.tryStartListen(false, false);
        }
    }
}
