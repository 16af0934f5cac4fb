/*
 * Drives the hand-off from a host app through the plugin provider's call method, with
 * HostVideoProvider playing the host. Each test runs the VideoLiveWallpaper service the provider
 * asked to start, as the system would. It then checks the copied video, the saved record, the
 * opened activity or the result sent back to the host. Extra keys carry the host's content URI as
 * a prefix. The tests also cover the single-row replace of the saved record and the upgrade from
 * database version one.
 */
package solvevio.zuiyouwallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hoststandin.HostVideoProvider;
import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider.VideoTable;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayLocalVideoActivity;
import solvevio.zuiyouwallpaper.util.WallpaperFileUtil;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostHandOffTest {
    /**
     * Prefix for every extra key exchanged with the host, as in HOST + video_path.
     */
    private static final String HOST = "content://" + HostVideoProvider.AUTHORITY + "/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the host's provider under its authority so the plugin's calls reach it, and
        // gives it a real default video file for the case with no hand-off.
        Robolectric.setupContentProvider(HostVideoProvider.class, HostVideoProvider.AUTHORITY);
        HostVideoProvider.defaultVideo = new File(Host.video("default.mp4", "default video"));
    }

    private Bundle callPlugin(String method, Bundle extras) {
        // Addresses the plugin's provider by VideoTable.CONTENT_URI with a method name and the
        // host's extras.
        return app.getContentResolver().call(VideoTable.CONTENT_URI, method, null, extras);
    }

    /**
     * The service as the system runs it for the provider's start.
     */
    private VideoLiveWallpaper runStartedService() {
        // The provider's call only queues the service start; this takes the queued intent from the
        // shadow application so the test can run it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoLiveWallpaper.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the onStartCommand the system would send after onCreate,
        // with flags 0 and start id 1.
        return Robolectric.buildService(VideoLiveWallpaper.class, started).create().startCommand(0, 1).get();
    }

    private Bundle handOff(String path, boolean direct) {
        Bundle extras = new Bundle();
        extras.putString(HOST + "video_path", path);
        extras.putBoolean(HOST + "set_direct", direct);
        return extras;
    }

    @Test
    public void savedInfoReadsBackAndASecondSaveReplacesIt() {
        // A fresh database holds no record, so load gives null.
        assertNull(LiveWallpaperProvider.loadVideoInfo(app));
        VideoInfoBean info = new VideoInfoBean();
        info.path = "/a.mp4";
        info.volume = 1;
        LiveWallpaperProvider.saveVideoInfo(app, info);
        info.path = "/b.mp4";
        info.volume = 0;
        LiveWallpaperProvider.saveVideoInfo(app, info);

        VideoInfoBean loaded = LiveWallpaperProvider.loadVideoInfo(app);
        assertEquals("/b.mp4", loaded.path);
        assertEquals(0, loaded.volume);
        // One row after two saves shows that the second save replaced the first rather than adding
        // to it.
        assertEquals(1, app.getContentResolver().query(VideoTable.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void handedOverVideoIsCopiedAndOpensThePlayer() throws Exception {
        String hostVideo = Host.video("host.mp4", "the host's video");
        // The reply's boolean under the method name tells whether the hand-off was accepted.
        assertTrue(callPlugin("call_plugin", handOff(hostVideo, false)).getBoolean("call_plugin"));
        runStartedService();

        String copy = WallpaperFileUtil.getVideoPath(app);
        // The copy at the app's own video path must match the host's bytes exactly.
        assertArrayEquals(Files.readAllBytes(new File(hostVideo).toPath()), Files.readAllBytes(new File(copy).toPath()));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayLocalVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player is handed the copy's path, not the host's, as its first item.
        assertEquals(copy, ((solvevio.zuiyouwallpaper.common.thumbnail.databean.Item)
                player.getParcelableArrayListExtra("k_video_datas").get(0)).path);
    }

    @Test
    public void directHandOffSavesTheVideoMutedAndAsksForTheChooser() throws Exception {
        callPlugin("call_plugin", handOff(Host.video("host.mp4", "direct"), true));
        VideoLiveWallpaper service = runStartedService();

        VideoInfoBean saved = LiveWallpaperProvider.loadVideoInfo(app);
        assertEquals(WallpaperFileUtil.getVideoPath(app), saved.path);
        // A direct hand-off is saved muted, with volume 0.
        assertEquals(0, saved.volume);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
        // The chooser's pick makes the system create an engine: the handed-over video stays.
        service.onCreateEngine();
        assertEquals("direct", new String(Files.readAllBytes(new File(saved.path).toPath())));
    }

    @Test
    public void otherMethodOrNoExtrasStartsNothing() {
        // An unknown method answers false under its own name, and call_plugin without extras
        // returns no Bundle; neither starts the service.
        assertFalse(callPlugin("other", handOff("/x.mp4", false)).getBoolean("other"));
        assertNull(callPlugin("call_plugin", null));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bindWithoutHandOffCopiesTheDefaultVideoMuted() throws Exception {
        // Creating an engine with no hand-off and no saved record falls back to copying the host's
        // default video.
        Robolectric.buildService(VideoLiveWallpaper.class).create().get().onCreateEngine();

        VideoInfoBean saved = LiveWallpaperProvider.loadVideoInfo(app);
        assertEquals(0, saved.volume);
        assertEquals("default video", new String(Files.readAllBytes(new File(saved.path).toPath())));
    }

    @Test
    public void notifyResultTellsTheHostWhetherTheWallpaperIsSet() {
        LiveWallpaperProvider.notifyResult(app);
        // The host is told false before the video wallpaper is chosen and true after
        // Host.chooseVideoWallpaper.
        assertFalse(HostVideoProvider.lastExtras.getBoolean(HOST + "set_result"));
        Host.chooseVideoWallpaper();
        LiveWallpaperProvider.notifyResult(app);
        assertTrue(HostVideoProvider.lastExtras.getBoolean(HOST + "set_result"));
    }

    @Test
    public void upgradeFromVersionOneCreatesTheVideoTable() {
        // A database file left at version 1 makes the provider upgrade it, and load and save must
        // still work afterwards.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("zuiyou_paper"), null);
        old.setVersion(1);
        old.close();

        assertNull(LiveWallpaperProvider.loadVideoInfo(app));
        LiveWallpaperProvider.saveVideoInfo(app, new VideoInfoBean());
        assertNotNull(LiveWallpaperProvider.loadVideoInfo(app));
    }
}
