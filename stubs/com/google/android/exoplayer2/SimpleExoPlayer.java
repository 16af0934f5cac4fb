// Small working replacement for ExoPlayer's SimpleExoPlayer (not served by the registry): only the
// members the app calls, handing the playing on to android.media.MediaPlayer. Listeners hear the
// video's size, the state changes and a failure as an error.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            for (VideoListener l : new ArrayList<>(videoListeners)) {
                l.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight(), 0, 1f);
            }
            changeState(STATE_READY);
            setPlayWhenReady(playWhenReady);
        });
        mediaPlayer.setOnCompletionListener(mp -> changeState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void fail(String message) {
        state = STATE_IDLE;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerError(new ExoPlaybackException(message));
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void prepare(MediaSource source) {
        try {
            mediaPlayer.setDataSource(((ExtractorMediaSource) source).uri.getPath());
            // Unlike ExoPlayer, which reports STATE_BUFFERING once prepare is called, the state
            // stays STATE_IDLE here until MediaPlayer is prepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reported later, as ExoPlayer reports its errors.
            new Handler(Looper.getMainLooper()).post(() -> fail(e.toString()));
        }
    }

    /**
     * Starts from the beginning again once the video has ended.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners are not told of this change here, while ExoPlayer calls onPlayerStateChanged
        // when playWhenReady changes.
        this.playWhenReady = playWhenReady;
        if (state == STATE_IDLE) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
            state = STATE_READY;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        listeners.clear();
        videoListeners.clear();
        state = STATE_IDLE;
        mediaPlayer.release();
    }
}
