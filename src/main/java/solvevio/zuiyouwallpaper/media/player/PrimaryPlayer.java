/*
 * Plays a local video file with the platform MediaPlayer, preparing asynchronously and deferring
 * start until preparation ends. playing records whether the caller wants playback, and prepared
 * records whether MediaPlayer can accept start and pause. A start before onPrepared is replayed
 * there, and errors release the player and report onUnsupported.
 */
package solvevio.zuiyouwallpaper.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * The system's MediaPlayer.
 */
public class PrimaryPlayer extends VideoPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    /**
     * Reset by release, so start and pause do not touch a new MediaPlayer before its onPrepared.
     */
    private boolean prepared;
    /**
     * Not reset by release or prepare, so after start a later prepare begins playback as soon as
     * the new file is ready.
     */
    private boolean playing;

    @Override
    public VideoPlayer prepare(Surface surface, int volume, String path, Context context) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path is sent through the same error path, which releases the player and calls
            // onUnsupported before prepare returns.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return this;
    }

    @Override
    public void start() {
        playing = true;
        // Before preparation, only the wish to play is recorded and onPrepared acts on it.
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        playing = false;
        // MediaPlayer is paused only when it is prepared and actually playing.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playing) {
            // Replays a start that arrived while the file was still preparing.
            mp.start();
        }
        onPlayerEvent();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        onUnsupported();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
