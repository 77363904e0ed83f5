/*
 * Holds the single error callback a player uses to tell the controller that listening must end.
 */
package com.tormelin.tts;

/**
 * Events a listen player reports beside the engine's own callbacks.
 */
public class ListenPlayerEvents {

    public interface Listener {
        /** The engine or the audio failed; listening cannot go on. */
        void onError(int code);
    }
}
