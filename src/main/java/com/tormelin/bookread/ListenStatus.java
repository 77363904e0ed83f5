/*
 * Keeps two process-wide flags. isListening is true only while both started and listening are set,
 * so stop silences it without clearing listening.
 */
package com.tormelin.bookread;

/**
 * Whether listen mode is running (started) and speaking (listening), for the whole app.
 */
public class ListenStatus {

    private static boolean started;
    private static boolean listening;

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
    }

    public static void setListening(boolean value) {
        listening = value;
    }

    public static boolean isListening() {
        return started && listening;
    }
}
