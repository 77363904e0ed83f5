package com.iflytek.speech;

import android.os.RemoteException;

/**
 * Stand-in for the iFlytek speech service's synthesis callback (the SDK can't be had): what
 * {@link SpeechSynthesizer} reports while it works through a text.
 */
public interface SynthesizerListener {

    void onSpeakBegin() throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    /** Percent of the text spoken. */
    void onSpeakProgress(int percent) throws RemoteException;

    /** Percent of the text synthesized. */
    void onBufferProgress(int percent) throws RemoteException;

    /** 0 when the whole text was spoken, else an error code. */
    void onCompleted(int code) throws RemoteException;
}
