/*
 * Tests MainActivity's preview screen. Each test opens it with an intent, fires the surface
 * callbacks of every shown SurfaceView and runs the main looper. It then checks which video plays,
 * the empty view, the volume checkbox, the wallpaper chooser round trip, the help link or the
 * read-permission refusal. A view intent with a file URI supplies the video; otherwise the saved
 * wallpaper record does, and with neither the empty view shows. The playing source is read through
 * the activity's FallbackPlayer down to the shadowed MediaPlayer.
 */
package solvevio.zuiyouwallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.ui.MainActivity;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private String given;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        given = Host.video("given.mp4", "given");
    }

    private MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Fires the SurfaceView callbacks the system would otherwise send, before the looper runs
        // whatever they post.
        Host.surfacesCreated(activity.getWindow().getDecorView());
        Host.idle();
        return activity;
    }

    private MainActivity openGiven() {
        return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(given))));
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static DataSource playing(MainActivity activity) {
        FallbackPlayer player = Host.field(activity, "player");
        // Reads the private mediaPlayer inside the player's exoPlayer by reflection, to get its
        // shadow's data source.
        MediaPlayer mediaPlayer = Host.field(player.exoPlayer, "mediaPlayer");
        return shadowOf(mediaPlayer).getDataSource();
    }

    @Test
    public void aHandedOverFileShowsThePreviewAndPlays() {
        MainActivity activity = openGiven();
        assertEquals(View.VISIBLE, shown(activity, R.id.rl_wall_paper_container));
        assertEquals(View.GONE, shown(activity, R.id.rl_empty_view_container));
        assertEquals(DataSource.toDataSource(given), playing(activity));
    }

    @Test
    public void withoutDataTheSavedVideoPlaysMutedAsSaved() throws Exception {
        VideoInfoBean info = new VideoInfoBean();
        info.path = Host.video("saved.mp4", "saved");
        // Only the path is set, so volume keeps the bean's default; the hint below expects the
        // silence text.
        LiveWallpaperProvider.saveVideoInfo(app, info);
        MainActivity activity = open(new Intent());
        // With no data in the intent, videoPath comes from the saved record.
        assertEquals(info.path, Host.field(activity, "videoPath"));
        assertEquals(DataSource.toDataSource(info.path), playing(activity));
        assertEquals(app.getString(R.string.volume_silence), ((TextView) activity.findViewById(R.id.tv_volume_hint)).getText());
    }

    @Test
    public void withNeitherTheEmptyViewShowsAndBackCloses() {
        MainActivity activity = open(new Intent());
        assertEquals(View.VISIBLE, shown(activity, R.id.rl_empty_view_container));
        assertEquals(View.VISIBLE, shown(activity, R.id.btn_openlocalvideo));
        activity.onBackPressed();
        // With nothing to show, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCheckboxSavesTheVolumeAndTellsTheWallpaper() {
        MainActivity activity = openGiven();
        TextView hint = activity.findViewById(R.id.tv_volume_hint);
        // A handed-over file starts unmuted, so the first click mutes. The hint then reads
        // silence, the record is saved with volume 0 and the last broadcast carries video_volume
        // true.
        activity.findViewById(R.id.cb_volume).performClick();
        assertEquals(app.getString(R.string.volume_silence), hint.getText());
        assertEquals(0, LiveWallpaperProvider.loadVideoInfo(app).volume);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("video_volume", false));

        activity.findViewById(R.id.cb_volume).performClick();
        assertEquals(app.getString(R.string.volume_normal), hint.getText());
        assertEquals(1, LiveWallpaperProvider.loadVideoInfo(app).volume);
    }

    @Test
    public void setWallpaperOpensTheChooserAndGoesHomeOnceSet() {
        MainActivity activity = openGiven();
        activity.findViewById(R.id.btn_wallpaper).performClick();
        // A loading toast appears before the chooser opens for request code 111.
        assertEquals(app.getString(R.string.wallpaper_loading), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, chooser.requestCode);

        // The chooser's pick is made by hand. With VideoLiveWallpaper set, RESULT_OK makes the
        // activity start the home screen and finish.
        Host.chooseVideoWallpaper();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensTheHelpPage() {
        MainActivity activity = open(new Intent());
        activity.findViewById(R.id.btn_guide).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the address prefix is checked, so the page may add more after it.
        assertTrue(browser.getDataString().startsWith("https://help.example/feedback/"));
    }

    @Test
    public void aRefusedReadPermissionShowsAToast() {
        MainActivity activity = open(new Intent());
        // Request code 1 with the read permission denied must produce the refusal toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("申请读存储权限失败，没法读取本地精彩视频哦！", ShadowToast.getTextOfLatestToast());
    }
}
