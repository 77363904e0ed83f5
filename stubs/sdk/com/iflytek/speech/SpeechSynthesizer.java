package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech service's synthesizer (the SDK and its service app can't be
 * had). It speaks nothing: it works through the given text at the set speed, one character at a
 * time, and reports begin, progress, pause, resume and completion to the listener on the main
 * thread, as the service does. Parameters: "speed" (0..100, 50 normal), "volume", "voice_name",
 * "engine_type".
 */
public class SpeechSynthesizer {

    /** Milliseconds a character takes at normal speed. */
    private static final int CHAR_MS = 200;
    public static final int ERROR_EMPTY_TEXT = 20009;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    private SynthesizerListener listener;
    private int length;
    private int spoken;
    private boolean speaking;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (!speaking || paused) {
                return;
            }
            spoken++;
            try {
                listener.onSpeakProgress(spoken * 100 / length);
                if (spoken >= length) {
                    speaking = false;
                    listener.onCompleted(0);
                } else {
                    handler.postDelayed(this, charMillis());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public SpeechSynthesizer(Context context) {
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    private int charMillis() {
        String speed = params.get("speed");
        int s = TextUtils.isEmpty(speed) ? 50 : Math.max(1, Math.min(100, Integer.parseInt(speed)));
        return CHAR_MS * 50 / s;
    }

    public void startSpeaking(String text, SynthesizerListener listener) throws RemoteException {
        stopSpeaking();
        this.listener = listener;
        if (TextUtils.isEmpty(text)) {
            listener.onCompleted(ERROR_EMPTY_TEXT);
            return;
        }
        length = text.length();
        spoken = 0;
        speaking = true;
        paused = false;
        listener.onSpeakBegin();
        listener.onBufferProgress(100);
        handler.postDelayed(tick, charMillis());
    }

    public void pauseSpeaking() throws RemoteException {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() throws RemoteException {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(tick, charMillis());
        }
    }

    public void stopSpeaking() {
        speaking = false;
        paused = false;
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        stopSpeaking();
        listener = null;
    }
}
