/*
 * Base type for every listen player. It holds the shared settings, the position to speak and the
 * listeners, while each subclass supplies play, pause, resume, stop and release. The controller
 * sets rate, volume, engine, position and listeners before it calls play. Players then move state
 * between 0 stopped, 1 playing, 2 paused and 4 preparing. Installing, streaming, sources and
 * seeking have do-nothing defaults, so only players that need them override them.
 */
package com.tormelin.tts;

import android.media.MediaPlayer;

import com.iflytek.speech.SynthesizerListener;
import com.tormelin.bookread.text.TextViewerActivity;

/**
 * What listen mode plays through: a text-to-speech engine speaking the sentence at the position,
 * or the real-voice audio. States: 0 stopped, 1 playing, 2 paused, 3 to be released, 4 busy
 * (preparing).
 */
public abstract class ListenPlayer {

    /** Speech rate, 0..100 (50 normal). */
    public int playRate = 50;

    protected final TextViewerActivity activity;
    /**
     * Handlers read this to decide on redraws and repeats; subclasses write it directly or through
     * their own setter.
     */
    protected int state = 0;
    /**
     * Range 0..100; each subclass converts it to its engine's own scale, so the real-voice player
     * turns 50 into a gain of 0.5.
     */
    protected int volume = 50;
    protected int engineType = 1;
    protected boolean autoPlay = true;
    protected ListenPosition position;
    protected SynthesizerListener synthesizerListener;
    protected ListenPlayerEvents.Listener playerListener;
    protected MediaPlayer.OnCompletionListener completionListener;
    protected RealVoicePlayer.StateListener stateListener;

    protected ListenPlayer(TextViewerActivity activity) {
        this.activity = activity;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void release();

    /** The host went to the background. */
    public void suspend() {
        // Only state 1 is paused; a stopped, paused or preparing player is left untouched.
        if (state == 1) {
            pause();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** 0 local, 1 online. */
    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public ListenPosition getPosition() {
        return position;
    }

    public void setPosition(ListenPosition position) {
        this.position = position;
    }

    public void setSynthesizerListener(SynthesizerListener listener) {
        this.synthesizerListener = listener;
    }

    public void setPlayerListener(ListenPlayerEvents.Listener listener) {
        this.playerListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setStateListener(RealVoicePlayer.StateListener listener) {
        this.stateListener = listener;
    }

    public boolean isInstalled() {
        // Players that need nothing extra report true; the iFlytek player checks its plug-in
        // instead.
        return true;
    }

    public void startInstall() {
    }

    public boolean isStreaming() {
        return false;
    }

    public boolean isPrepared() {
        // Prepared by default, so callers that wait on preparation only wait for players that
        // override this.
        return true;
    }

    public void setPath(String path) {
    }

    public void setUrl(String url) {
    }

    /** Seconds. */
    public void setTotalTime(int seconds) {
    }

    /** Milliseconds, as the three getters below. */
    public void seekTo(int position) {
    }

    public int getCurrentPosition() {
        // Zero for players without a timeline, so the transport buttons' seek arithmetic clamps to
        // 0.
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getBufferedPosition() {
        return 0;
    }

    protected void reportError(int code) {
        // State is forced to stopped before the listener hears of it, so the listener sees a
        // stopped player; with no listener, only the state changes.
        state = 0;
        if (playerListener != null) {
            playerListener.onError(code);
        }
    }
}
