/*
 * Mutable cursor shared by the controller, the players and the engine callback; reset returns it
 * to the -1 markers and drops the sentence text.
 */
package com.tormelin.tts;

/**
 * Where listening stands in the book's text: the sentence being spoken, from offset to end
 * (character offsets in the chapter's text). A reset position (offset -1) starts from the top of
 * the page shown; once a sentence is spoken, offset moves to its end.
 */
public class ListenPosition {

    public int offset = -1;
    public int end = -1;
    public String text;

    public void reset() {
        offset = -1;
        end = -1;
        text = null;
    }
}
