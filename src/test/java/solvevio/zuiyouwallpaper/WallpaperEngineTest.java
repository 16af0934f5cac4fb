/*
 * Drives VideoLiveWallpaper's engine with the video that setUp saves through LiveWallpaperProvider
 * at volume 1. showEngine starts the service with a by-self extra, creates an engine and walks it
 * through onCreate, onSurfaceCreated and visibility. mediaPlayerOf follows the engine's player
 * field to the FallbackPlayer, then to its exoPlayer (the SimpleExoPlayer stub), then to that
 * stub's private MediaPlayer, whose shadow the tests inspect. The tests cover looping and volume,
 * rebuilding on visibility, the switch to PrimaryPlayer, and WallpaperHelper's chooser request.
 */
package solvevio.zuiyouwallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.media.player.PrimaryPlayer;
import solvevio.zuiyouwallpaper.media.player.VideoPlayer;
import solvevio.zuiyouwallpaper.util.WallpaperHelper;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    private Application app;
    private String path;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        path = Host.video("saved.mp4", "saved");
        VideoInfoBean info = new VideoInfoBean();
        info.path = path;
        info.volume = 1;
        LiveWallpaperProvider.saveVideoInfo(app, info);
    }

    /**
     * An engine as the system makes one for the running wallpaper, visible on its surface.
     */
    private WallpaperService.Engine showEngine() {
        Intent bySelf = new Intent().putExtra("key-bind-wp-service-by-self", true);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class, bySelf).create().startCommand(0, 1).get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        setVisible(engine, true);
        return engine;
    }

    private static void setVisible(WallpaperService.Engine engine, boolean visible) {
        // Engine.isVisible() reads this private field, so setting it first keeps it in step with
        // the callback the engine receives.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
        Host.idle();
    }

    private static ShadowMediaPlayer mediaPlayerOf(WallpaperService.Engine engine) {
        // The cast throws if the engine holds anything but a FallbackPlayer, so this helper only
        // suits tests where that player is in use.
        FallbackPlayer player = Host.field(engine, "player");
        return shadowOf((MediaPlayer) Host.field(player.exoPlayer, "mediaPlayer"));
    }

    @Test
    public void engineLoopsTheSavedVideoAtItsVolumeAndTheBroadcastMutesIt() throws Exception {
        WallpaperService.Engine engine = showEngine();
        ShadowMediaPlayer mp = mediaPlayerOf(engine);
        assertEquals(DataSource.toDataSource(path), mp.getDataSource());
        assertTrue(mp.isReallyPlaying());
        assertEquals(1f, mp.getLeftVolume(), 0);

        // Eleven seconds of main-looper time run past the end of playback; completion moves the
        // stub to STATE_ENDED, and the engine must have started it again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue("plays again after the end", mp.isReallyPlaying());

        WallpaperHelper.setSilent(app, true);
        Host.idle();
        // setSilent plus idling mutes the running player: its volume goes from 1 to 0.
        assertEquals(0f, mp.getLeftVolume(), 0);
    }

    @Test
    public void hidingDropsThePlayerAndShowingBuildsANewOne() throws Exception {
        WallpaperService.Engine engine = showEngine();
        VideoPlayer first = Host.field(engine, "player");
        setVisible(engine, false);
        // Hiding leaves the field null; showing again must build a new instance, not reuse the
        // first.
        assertNull(Host.field(engine, "player"));
        setVisible(engine, true);
        VideoPlayer second = Host.field(engine, "player");
        assertNotNull(second);
        assertNotSame(first, second);
    }

    @Test
    public void aFileTheFallbackPlayerCannotPlaySwitchesToThePrimaryPlayer() throws Exception {
        // With an IOException registered, the stub's setDataSource call throws, prepare posts an
        // ExoPlaybackException to the main looper, and the resulting onPlayerError must leave the
        // engine with a PrimaryPlayer.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unsupported"));
        WallpaperService.Engine engine = showEngine();
        assertTrue(Host.field(engine, "player") instanceof PrimaryPlayer);
    }

    @Test
    public void settingFromAnActivitySavesAndStartsTheChooserForResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument true saves the video with volume 0, as the next assertion shows.
        WallpaperHelper.setVideoWallpaper(activity, path, true);

        assertEquals(0, LiveWallpaperProvider.loadVideoInfo(app).volume);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, chooser.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app, VideoLiveWallpaper.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The wallpaper counts as set only after Host.chooseVideoWallpaper.
        assertFalse(WallpaperHelper.isLiveWallpaperSet());
        Host.chooseVideoWallpaper();
        assertTrue(WallpaperHelper.isLiveWallpaperSet());
    }
}
