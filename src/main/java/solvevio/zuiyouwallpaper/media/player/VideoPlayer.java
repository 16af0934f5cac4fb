package solvevio.zuiyouwallpaper.media.player;

import android.content.Context;
import android.view.Surface;

import solvevio.zuiyouwallpaper.util.Logger;

/**
 * Plays one video file on a surface. The hooks run on the main thread; by default a finished
 * video starts again, so playback loops unless onCompletion is overridden.
 */
public abstract class VideoPlayer {

    /**
     * Drops any earlier video and loads this one; volume is 0 (muted) or 1 (full).
     */
    public abstract VideoPlayer prepare(Surface surface, int volume, String path, Context context);

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract void setVolume(float left, float right);

    public VideoPlayer play(Surface surface, int volume, String path, Context context) {
        prepare(surface, volume, path, context);
        start();
        return this;
    }

    public void resume() {
        start();
    }

    /**
     * Callers drop a stopped player, so stopping frees it.
     */
    public void stop() {
        release();
    }

    /**
     * The file could not be played; the player is already released.
     */
    public void onUnsupported() {
        Logger.info("video unsupported");
    }

    public void onCompletion() {
        start();
    }

    public void onPlayerEvent() {
    }
}
