/*
 * Speaks the position's sentence through Android's TextToSpeech and reports each finished
 * utterance through the same synthesizer callback the iFlytek player uses, so one sentence loop
 * serves both players. Engine setup is asynchronous: a play before onInit only marks the sentence
 * as pending, and onInit speaks it if autoplay is on.
 */
package com.tormelin.tts;

import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.tormelin.bookread.text.TextViewerActivity;

/**
 * Speaks the position's sentence through the device's text-to-speech engine (TingTing where it is
 * installed). The engine cannot pause, so a pause stops the sentence and a resume speaks it again.
 */
public class TingTingTtsPlayer extends ListenPlayer implements TextToSpeech.OnInitListener {

    private final TextToSpeech tts;
    private boolean ready;
    /**
     * Set when play runs before the engine is ready; cleared when speech starts or on stop.
     */
    private boolean pending;

    public TingTingTtsPlayer(TextViewerActivity activity) {
        super(activity);
        tts = new TextToSpeech(activity, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                // Done and error both go to the shared callback, with 0 for success and -1 for
                // failure.
                completed(0);
            }

            @Override
            public void onError(String id) {
                completed(-1);
            }
        });
    }

    private void completed(int code) {
        // The callback interface declares RemoteException, so it is caught here.
        try {
            if (synthesizerListener != null) {
                synthesizerListener.onCompleted(code);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            // A failed init stops the player through the error listener, passing the engine's
            // status as the code.
            reportError(status);
        } else if (pending && autoPlay) {
            speak();
        }
    }

    private void speak() {
        pending = false;
        // A rate of 50 maps to 1.0, normal speed; 100 gives 2.0 and 25 gives 0.5.
        tts.setSpeechRate(playRate / 50f);
        // QUEUE_FLUSH drops anything still queued, so only the current sentence plays; the
        // utterance id is the same every time.
        tts.speak(position == null ? "" : position.text, TextToSpeech.QUEUE_FLUSH, null, "listen");
    }

    @Override
    public void play() {
        state = 1;
        if (ready) {
            speak();
        } else {
            pending = true;
        }
    }

    @Override
    public void pause() {
        tts.stop();
        state = 2;
    }

    @Override
    public void resume() {
        // State goes back to 1 and the sentence is spoken from its start.
        play();
    }

    @Override
    public void stop() {
        pending = false;
        tts.stop();
        state = 0;
    }

    @Override
    public void release() {
        stop();
        // shutdown frees the engine after the stop; release is the last call this player takes.
        tts.shutdown();
    }
}
