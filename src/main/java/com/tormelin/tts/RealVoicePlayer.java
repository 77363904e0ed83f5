/*
 * Wraps an Android MediaPlayer for the book's recorded audio. play builds the player and prepares
 * it asynchronously in state 4. onPrepared starts playback only if the state is still 4, so a
 * pause or stop during preparation wins. Every state change goes through setPlayState, which
 * notifies the state listener the controller installs. stop releases the native player and clears
 * the prepared flag, and release does the same as stop.
 */
package com.tormelin.tts;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.bookread.text.TextViewerActivity;

import java.io.File;

/**
 * Plays the book's real-voice audio: the local file at path when it exists, else streamed from
 * url.
 */
public class RealVoicePlayer extends ListenPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public interface StateListener {
        void onStateChanged(int state);
    }

    private MediaPlayer mediaPlayer;
    private String url;
    private String path;
    /**
     * The expected length in milliseconds, reported as the duration until the player is prepared.
     */
    private int totalTime;
    /**
     * True only from onPrepared until the next stop; while it is true, mediaPlayer is non-null.
     */
    private boolean prepared;
    /**
     * The last buffering percent, 0..100, cleared on stop.
     */
    private int bufferPercent;

    public RealVoicePlayer(TextViewerActivity activity, String url, String path, int totalMs) {
        super(activity);
        this.url = url;
        this.path = path;
        this.totalTime = totalMs;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setTotalTime(int seconds) {
        // Stored in milliseconds, so 90 seconds becomes 90000.
        this.totalTime = seconds * 1000;
    }

    @Override
    public boolean isStreaming() {
        // Checked again on every call, so a file that appears later is used by the next newly
        // built player.
        return TextUtils.isEmpty(path) || !new File(path).exists();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    private void setPlayState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    @Override
    public void play() {
        // A prepared player is a paused one, so play simply resumes it.
        if (prepared) {
            resume();
            return;
        }
        // A player exists but is still preparing; setting the state back to 4 lets onPrepared
        // start it, even after a pause during preparation.
        if (mediaPlayer != null) {
            setPlayState(4);
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // The source is chosen once for each player; a new path or url takes effect only after
            // a stop.
            mediaPlayer.setDataSource(isStreaming() ? url : path);
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
            setPlayState(4);
            // Preparing asynchronously keeps the UI thread free; onPrepared finishes the start.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // stop releases the half-built player, so the next play starts fresh.
            stop();
            // reported after the call, as the player reports its own errors
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    reportError(-1);
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // If a pause or stop changed the state during preparation, the audio stays prepared but
        // silent.
        if (state == 4) {
            mp.start();
            setPlayState(1);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        stop();
        reportError(what);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state drops to stopped before the outside listener runs, so that listener sees a
        // finished player.
        setPlayState(0);
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The state becomes paused even when the player is not prepared, which stops onPrepared
        // from starting the audio.
        setPlayState(2);
    }

    @Override
    public void resume() {
        if (!prepared) {
            play();
            return;
        }
        mediaPlayer.start();
        setPlayState(1);
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercent = 0;
        setPlayState(0);
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : totalTime;
    }

    @Override
    public int getBufferedPosition() {
        // A stream reports its buffered share of the duration, so 40% of 200000 ms gives 80000; a
        // local file counts as fully buffered.
        return isStreaming() ? getDuration() * bufferPercent / 100 : getDuration();
    }
}
