/*
 * Plays a local video file with ExoPlayer on a given surface and maps ExoPlayer's events onto
 * VideoPlayer's hooks. prepare builds a fresh player for each file, and start and pause toggle
 * play-when-ready. A playback error releases the player before onUnsupported runs.
 */
package solvevio.zuiyouwallpaper.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

import java.io.File;

/**
 * ExoPlayer; a file it cannot play releases it and calls onUnsupported.
 */
public class FallbackPlayer extends VideoPlayer implements Player.EventListener {

    public SimpleExoPlayer exoPlayer;

    @Override
    public VideoPlayer prepare(Surface surface, int volume, String path, Context context) {
        // Frees any earlier player first, so two players never draw to the same surface.
        release();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        exoPlayer.setVideoSurface(surface);
        // The 0 or 1 volume becomes ExoPlayer's 0.0 or 1.0 gain.
        exoPlayer.setVolume(volume);
        exoPlayer.addListener(this);
        // Reads through a file data source, so path must be a local file path.
        exoPlayer.prepare(new ExtractorMediaSource.Factory(new FileDataSourceFactory())
                .createMediaSource(Uri.fromFile(new File(path))));
        return this;
    }

    @Override
    public void start() {
        // After release or an error, exoPlayer is null and start, pause and setVolume do nothing.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (exoPlayer != null) {
            // ExoPlayer takes one gain for both channels, so the louder side wins: (0.2, 0.8)
            // gives 0.8.
            exoPlayer.setVolume(Math.max(left, right));
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        onPlayerEvent();
        // Every state change reaches onPlayerEvent, and reaching the end also reaches
        // onCompletion.
        if (playbackState == Player.STATE_ENDED) {
            onCompletion();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Released first, so an onUnsupported override sees exoPlayer already null.
        release();
        onUnsupported();
    }
}
