/*
 * Callbacks the reader implements for listen mode: stopping, exiting, redrawing, release, blocked
 * or started playback, and another app's active music.
 */
package com.tormelin.tts;

/**
 * The reader as listen mode sees it.
 */
public interface ListenHost {

    void onListenStopped();

    void onExitListen();

    void refreshReader();

    void onListenReleased();

    /** Another app's music keeps playing, so listening did not start. */
    void onMusicActive();

    void onPlayBlocked(boolean showPrompt);

    void onPlayStarted(int state);
}
