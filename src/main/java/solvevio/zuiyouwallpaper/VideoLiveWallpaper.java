/*
 * Live wallpaper service that plays a video copied from a content provider into a local file.
 * onStartCommand copies a video named in the intent, or onCreateEngine copies the provider's
 * default entry when nothing was handed over. The named video is then either recorded muted
 * through LiveWallpaperProvider, handed to WallpaperHelper, or opened in PlayLocalVideoActivity.
 * Each VideoEngine reads the recorded info when its surface appears or becomes visible, builds a
 * player on that surface, and stops and drops it when hidden or destroyed. A receiver registered
 * per engine lets broadcasts mute or unmute the running player.
 */
package solvevio.zuiyouwallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.media.player.PrimaryPlayer;
import solvevio.zuiyouwallpaper.media.player.VideoPlayer;
import solvevio.zuiyouwallpaper.util.WallpaperFileUtil;
import solvevio.zuiyouwallpaper.util.WallpaperHelper;
import solvevio.zuiyouwallpaper.util.Logger;
import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayLocalVideoActivity;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Taken from each start intent, and set to true once a video is applied or onCreateEngine has
     * set up the default, so the default-video setup runs at most once per service instance and
     * never replaces a handed-over video.
     */
    private boolean               boundBySelf;
    /**
     * Open only between openDescriptor and prepareFile, which closes it once the copy is done.
     */
    private ParcelFileDescriptor  descriptor;
    private ContentResolver       resolver;
    /**
     * Static destination of the local copy, taken from WallpaperFileUtil for both the default and
     * the named video, so each new copy replaces the previous file.
     */
    private static String         videoPath;

    /**
     * Returns null before onCreate has set the resolver or when the provider has no such file;
     * prepareFile then copies nothing.
     */
    private ParcelFileDescriptor openDescriptor(Uri uri) {
        if (resolver == null) {
            return null;
        }
        try {
            return resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadDefaultVideo() {
        if (resolver == null) {
            return;
        }
        // An empty path addresses the provider's default entry rather than a named video.
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("cn.xiaochuankeji.tieba.db.LiveContentProvider")
                .path("").build();
        videoPath = WallpaperFileUtil.getVideoPath(getApplicationContext());
        descriptor = openDescriptor(uri);
        prepareFile();
    }

    private void applyVideo(final String name, boolean directSet) {
        if (resolver == null) {
            return;
        }
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("cn.xiaochuankeji.tieba.db.LiveContentProvider")
                .path(name).build();
        videoPath = WallpaperFileUtil.getVideoPath(getApplicationContext());
        descriptor = openDescriptor(uri);
        prepareFile();
        // With directSet the copied file becomes the wallpaper; without it, the file is only
        // previewed in an activity.
        if (directSet) {
            WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
            // no wallpaper info when a static wallpaper is set
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            String className = wallpaperInfo != null ? wallpaperInfo.getComponent().getClassName() : null;
            // When this service is already the active wallpaper, saving the info is enough,
            // because the engine reloads it on its next surface creation or visibility change;
            // otherwise WallpaperHelper is asked to set it.
            if (VideoLiveWallpaper.class.getName().equals(className)) {
                VideoInfoBean info = new VideoInfoBean();
                info.path = videoPath;
                info.volume = 0;
                LiveWallpaperProvider.saveVideoInfo(this, info);
            } else {
                WallpaperHelper.setVideoWallpaper(this, videoPath, true);
            }
        } else {
            PlayLocalVideoActivity.startWithVideoPath(this, videoPath);
        }
    }

    /**
     * Deletes any existing file at videoPath before copying, so the new video fully replaces the
     * old one. The descriptor is closed even when it yields no FileDescriptor.
     */
    private void prepareFile() {
        if (descriptor != null) {
            FileDescriptor fd = descriptor.getFileDescriptor();
            if (fd != null) {
                String path = videoPath;
                if (WallpaperFileUtil.exists(path)) {
                    WallpaperFileUtil.delete(path);
                }
                WallpaperFileUtil.copy(fd, path);
            }
            WallpaperFileUtil.closeQuietly(descriptor);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until the resolver is set here, openDescriptor, loadDefaultVideo and applyVideo all
        // return early.
        resolver = getContentResolver();
    }

    @Override
    public Engine onCreateEngine() {
        // Covers a system bind with no earlier self-start or hand-off: copy the default video and
        // save it muted so the engine has something to play.
        if (!boundBySelf) {
            loadDefaultVideo();
            VideoInfoBean info = new VideoInfoBean();
            info.path = videoPath;
            info.volume = 0;
            LiveWallpaperProvider.saveVideoInfo(this, info);
        }
        // Set in both cases, so a later engine created by the same service skips the default-video
        // setup.
        boundBySelf = true;
        return new VideoEngine();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each intent overwrites the flag; an intent that omits it starts a new copy through
            // applyVideo.
            boundBySelf = intent.getBooleanExtra("key-bind-wp-service-by-self", false);
            String name = intent.getStringExtra("content://cn.xiaochuankeji.tieba.db.LiveContentProvider/video_path");
            boolean directSet = intent.getBooleanExtra("content://cn.xiaochuankeji.tieba.db.LiveContentProvider/set_direct", false);
            if (!boundBySelf) {
                applyVideo(name, directSet);
                boundBySelf = true;
            }
        }
        // Start and bind requests are still passed to the base service once the video work is
        // done.
        return super.onStartCommand(intent, flags, startId);
    }

    class VideoEngine extends Engine {

        private VolumeReceiver volumeReceiver;

        /**
         * Starts false, so a FallbackPlayer is tried first.
         */
        private boolean  useSystemPlayer;
        private VideoInfoBean info;
        private VideoPlayer   player;

        private void loadInfo() {
            info = LiveWallpaperProvider.loadVideoInfo(getApplicationContext());
        }

        /**
         * Returns without building a player when no info was saved or its path is empty, leaving
         * player as it was.
         */
        private synchronized void initPlayer(SurfaceHolder holder) {
            if (info == null || TextUtils.isEmpty(info.path)) {
                return;
            }
            Logger.info("wall paper init player");
            // If the FallbackPlayer reports the video unsupported, the flag flips and initPlayer
            // runs again to build a PrimaryPlayer. The flag stays set for this engine, so every
            // later rebuild goes straight to PrimaryPlayer.
            player = useSystemPlayer
                    ? new PrimaryPlayer() {
                @Override
                public void onUnsupported() {

                }
            }.play(holder.getSurface(), info.volume, info.path, getApplicationContext())
                    : new FallbackPlayer() {
                @Override
                public void onUnsupported() {
                    Logger.info("unsupport player and try use system  mediaplayer");
                    useSystemPlayer = true;
                    initPlayer(holder);
                }
            }.play(holder.getSurface(), info.volume, info.path, getApplicationContext());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The receiver acts only on the volume action; the other registered actions fall
            // through its switch.
            IntentFilter filter = new IntentFilter("video_volume_action");
            filter.addAction("video_set_action");
            filter.addAction("video_release_action");
            filter.addAction("video_scale_action");
            VideoLiveWallpaper.this.registerReceiver(volumeReceiver = new VolumeReceiver(), filter);
            Logger.info("wallpaper create");
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in onCreate, so each engine removes its own receiver.
            VideoLiveWallpaper.this.unregisterReceiver(volumeReceiver);
            super.onDestroy();
            Logger.info("wallpaper destroy");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Info is reloaded on every surface creation, so a video recorded since the last one
            // is picked up.
            loadInfo();
            initPlayer(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing player lets onVisibilityChanged build a fresh one when the wallpaper shows
            // again.
            if (player != null) {
                player.stop();
                player = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            super.onVisibilityChanged(isVisible);
            Logger.info("wallpaper visible: " + isVisible);
            try {
                // Checks the engine's current isVisible() rather than the isVisible argument.
                if (isVisible()) {
                    if (player == null) {
                        loadInfo();
                        initPlayer(getSurfaceHolder());
                        // Any exception while rebuilding or starting is caught below and only
                        // printed.
                        player.start();
                    }
                } else if (player != null) {
                    // Hiding releases the player entirely; the next visible state rebuilds it from
                    // the saved info.
                    player.stop();
                    player = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class VolumeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                System.out.println("receive volume:" + action);
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "video_volume_action":
                        try {
                            boolean mute = intent.getBooleanExtra("video_volume", false);
                            if (player != null) {
                                // The extra maps to both channels: mute true gives volume (0, 0),
                                // false gives (1, 1); nothing changes when no player is running.
                                player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

    }

}
