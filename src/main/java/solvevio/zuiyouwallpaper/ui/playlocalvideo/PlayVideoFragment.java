/*
 * Plays one local video on a TextureView inside a pager page and exposes play, pause and mute to
 * the hosting activity. The Item arrives through the arguments set by newInstance. Once the view's
 * surface texture is available, a player is built for that surface and updatePlayback starts or
 * pauses it. Playback runs only while the fragment is resumed, marked visible by the pager and
 * holding a surface, and each event that changes one of these calls updatePlayback. The mute state
 * is a static field shared by every instance, so a page created later opens with the volume last
 * chosen.
 */
package solvevio.zuiyouwallpaper.ui.playlocalvideo;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;

import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.media.player.VideoPlayer;
import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.ui.BaseFragment;
import solvevio.zuiyouwallpaper.ui.simpleweight.TextureVideoView;

import java.io.File;

public class PlayVideoFragment extends BaseFragment{

    public static String  videoInfoKey = "KEY_VIDEO_INFO";

    /**
     * Shared across all instances and read whenever a player is prepared or started; true means
     * silent.
     */
    public static boolean volumeMuted = true;

    private Item item = null;

    private  View rootView = null;

    private TextureVideoView videoView = null;

    private SurfaceTexture surfaceTexture = null;
    private Surface surface;

    private VideoPlayer player = null;

    //视图显示标志
    public boolean userVisible = false;
    private boolean resumed = false;

    public static PlayVideoFragment newInstance(Item wallpaper){
        PlayVideoFragment fragment = new PlayVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(videoInfoKey,wallpaper);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the mute flag onto both channels: 0 for silent, 1 for full volume.
     */
    private void applyVolume(VideoPlayer player, boolean muted) {
        if(player != null) {
            int playerVolume = muted ? 0 : 1;
            player.setVolume(playerVolume, playerVolume);
        }
    }

    /**
     * Returns without a player when the surface is null or the path is empty or names no existing
     * file. A player is created only if none exists; exceptions are printed and leave whatever
     * state was reached.
     */
    private void preparePlayer(Surface surface) {

        if (surface == null)
            return;
        try {
            if (TextUtils.isEmpty(item.path) || !new File(item.path).exists())
                return;

            if(this.player == null) {
                this.player = new FallbackPlayer() {
                    @Override
                    public void onPlayerEvent() { }
                };
                this.player.prepare(surface, volumeMuted ? 0 : 1, item.path, getContext());
            }
            FallbackPlayer fallbackPlayer = (FallbackPlayer) this.player;
            // The size forwarded by the listener below is what the view needs to apply CENTER_CROP
            // to the page.
            videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
            fallbackPlayer.exoPlayer.addVideoListener(new SimpleExoPlayer.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
                    videoView.setVideoSize(width, height);
                }
                @Override
                public void onRenderedFirstFrame() { }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideoView() {
        videoView = rootView.findViewById(R.id.videoplayer);

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                // After wrapping the texture in a Surface, updatePlayback decides whether to
                // start, since the page may already be visible and resumed.
                surfaceTexture = surface;
                PlayVideoFragment.this.surface = new Surface(surfaceTexture);
                preparePlayer(PlayVideoFragment.this.surface);
                updatePlayback();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                surfaceTexture = null;
                // The player drew into this surface, so it is released with it. The next surface
                // builds a new one. Returning true lets the view release the texture.
                releasePlayer();
                releaseSurface();

                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Starting also reapplies the shared volume, so a mute change made on another page takes
     * effect here; if any condition is missing, e.g. the page is swiped away, the player pauses.
     */
    private void updatePlayback() {
        if(player == null) return;
        if(resumed && userVisible && surface != null) {
            player.start();
            applyVolume(player, volumeMuted);
        } else {
            player.pause();
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {

        if (player != null){
            player.release();
            player=null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        initVideoView();
    }

    public void pauseVideo() {

        if(player != null) {
            player.pause();
        }

    }

    /**
     * Unlike updatePlayback, this starts the player without checking visibility or lifecycle.
     */
    public void playVideo(){
        if(player != null) {
            player.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        updatePlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = getArguments().getParcelable(videoInfoKey);
    }

    /**
     * The shared value is updated first, so fragments started afterwards use it too.
     */
    public void setVolumeMuted(boolean muted){
        volumeMuted = muted;
        applyVolume(player, volumeMuted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resumed flag is the third condition checked by updatePlayback.
        resumed = true;
        updatePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updatePlayback();
    }

    /**
     * The view and its surface are gone, so the player goes with them; the next view builds a new
     * surface and player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        releaseSurface();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A no-op when onDestroyView has already released the player.
        releasePlayer();
        videoView = null;
    }
}
