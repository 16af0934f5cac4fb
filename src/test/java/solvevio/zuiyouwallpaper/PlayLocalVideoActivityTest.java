/*
 * Tests the full-screen pager of local videos. setUp makes three playable files, page0 to page2,
 * and forces pages to start muted, and most tests open PlayLocalVideoActivity on the last page.
 * showCurrentPage gives the current fragment's TextureView a surface texture as the system would.
 * It then returns the shadow of that page's MediaPlayer, reached through the page's
 * FallbackPlayer. The tests cover playback, teardown of a page when paging away, muting, saving
 * the wallpaper, the guide panel, the swipe guide, the single-path start and TextureVideoView's
 * centre-crop maths.
 */
package solvevio.zuiyouwallpaper;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayLocalVideoActivity;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayVideoFragment;
import solvevio.zuiyouwallpaper.ui.simpleweight.TextureVideoView;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayLocalVideoActivityTest {
    private Application app;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final ArrayList<Item> items = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // volumeMuted is static, so it is reset before each test; pages start muted, with left
        // volume 0.
        PlayVideoFragment.volumeMuted = true;
        for (int i = 0; i < 3; i++) {
            // Gives items with ids 0 to 2, each pointing at a real file the shadow player can
            // play.
            items.add(new Item(i, "video/mp4", Host.video("page" + i + ".mp4", "page" + i), 1, 0, 0, 0, 0));
        }
    }

    private PlayLocalVideoActivity open(Intent intent) {
        PlayLocalVideoActivity activity = Robolectric.buildActivity(PlayLocalVideoActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private PlayLocalVideoActivity openAtTwo() {
        Intent intent = new Intent(app, PlayLocalVideoActivity.class)
                .putParcelableArrayListExtra("k_video_datas", items).putExtra("k_video_item_pos", 2);
        return open(intent);
    }

    /**
     * The system's part: the current page's view gets its surface; the player of that page.
     */
    private static ShadowMediaPlayer showCurrentPage(PlayLocalVideoActivity activity) {
        // The adapter caches its fragments, so the fragment at the pager's current index is the
        // page on screen.
        PlayVideoFragment page = (PlayVideoFragment) activity.adapter.getCachedFragment(activity.viewPager.getCurrentItem());
        TextureView view = page.getView().findViewById(R.id.videoplayer);
        // Calling the listener directly replaces the system's surface callback, with a reported
        // size of 100 by 100; the looper then runs what the page posts.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        Host.idle();
        FallbackPlayer player = Host.field(page, "player");
        return shadowOf((MediaPlayer) Host.field(player.exoPlayer, "mediaPlayer"));
    }

    @Test
    public void opensAtThePositionAndPlaysThatPage() {
        PlayLocalVideoActivity activity = openAtTwo();
        assertEquals(2, activity.viewPager.getCurrentItem());
        ShadowMediaPlayer player = showCurrentPage(activity);
        assertEquals(DataSource.toDataSource(items.get(2).path), player.getDataSource());
        // isReallyPlaying confirms that playback started, not only that a source was set.
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void aPageTornDownWhilePagingReleasesItsSurfaceAndTexture() {
        PlayLocalVideoActivity activity = openAtTwo();
        showCurrentPage(activity);
        PlayVideoFragment page = (PlayVideoFragment) activity.adapter.getCachedFragment(2);
        TextureView view = page.getView().findViewById(R.id.videoplayer);
        // The page's Surface is kept so the test can check afterwards that it was released.
        Surface surface = Host.field(page, "surface");
        // Jumping from page 2 to page 0 without animation moves page 2 out of the pages the pager
        // keeps, so its fragment is torn down.
        activity.viewPager.setCurrentItem(0, false);
        Host.idle();
        assertFalse(surface.isValid());
        // Returning true from onSurfaceTextureDestroyed tells TextureView to release the texture
        // itself.
        assertTrue("the view releases the texture",
                view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)));
    }

    @Test
    public void theCheckboxMutesThePageOnScreen() {
        PlayLocalVideoActivity activity = openAtTwo();
        ShadowMediaPlayer player = showCurrentPage(activity);
        TextView hint = activity.findViewById(R.id.tv_volume_hint);
        // Volume starts at 0 because setUp muted the pages. Each click flips it between 1 and 0,
        // and the hint text changes with it.
        assertEquals(0f, player.getLeftVolume(), 0);
        activity.findViewById(R.id.cb_volume).performClick();
        assertEquals(1f, player.getLeftVolume(), 0);
        assertEquals(app.getString(R.string.volume_normal), hint.getText());
        activity.findViewById(R.id.cb_volume).performClick();
        assertEquals(0f, player.getLeftVolume(), 0);
        assertEquals(app.getString(R.string.volume_silence), hint.getText());
    }

    @Test
    public void setWallpaperSavesTheCurrentPageWithTheMuteChoice() {
        PlayLocalVideoActivity activity = openAtTwo();
        activity.findViewById(R.id.btn_wallpaper).performClick();
        VideoInfoBean saved = LiveWallpaperProvider.loadVideoInfo(app);
        assertEquals(items.get(2).path, saved.path);
        // Volume 0 follows from the muted start; the saved path is page 2's file.
        assertEquals(0, saved.volume);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, chooser.requestCode);
    }

    @Test
    public void theQuestionButtonShowsTheGuideAndPausesUntilBack() {
        PlayLocalVideoActivity activity = openAtTwo();
        ShadowMediaPlayer player = showCurrentPage(activity);
        activity.findViewById(R.id.btn_play_question).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_panel).getVisibility());
        // The guide pauses the player. Back then closes the guide and resumes playback instead of
        // leaving the activity.
        assertFalse(player.isReallyPlaying());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.guide_panel).getVisibility());
        assertTrue(player.isReallyPlaying());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLongSwipeDismissesTheSwipeGuideForGood() {
        View guide = openAtTwo().findViewById(R.id.guide_fullscreen_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Down at x 50 and up at x 180 on the same row make a 130 px horizontal swipe over 10 ms.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 180, 100, 0));
        assertEquals(View.GONE, guide.getVisibility());
        // A second open still shows no guide, so the dismissal outlasted the first activity.
        assertEquals(View.GONE, openAtTwo().findViewById(R.id.guide_fullscreen_guide).getVisibility());
    }

    @Test
    public void openedWithOnePathItShowsThatVideoWithoutTheSwipeGuide() {
        // startWithVideoPath only starts an activity; the test takes that intent from the shadow
        // and opens it here.
        PlayLocalVideoActivity.startWithVideoPath(app, items.get(0).path);
        PlayLocalVideoActivity activity = open(shadowOf(app).getNextStartedActivity());
        // One path gives one page, and no swipe guide is shown for it.
        assertEquals(1, activity.adapter.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.guide_fullscreen_guide).getVisibility());
        assertEquals(DataSource.toDataSource(items.get(0).path), showCurrentPage(activity).getDataSource());
    }

    @Test
    public void centreCropFillsTheViewWithoutDistortion() {
        TextureVideoView view = new TextureVideoView(app);
        view.layout(0, 0, 100, 200);
        view.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        // A 200x100 video in a 100x200 view needs scale 2 to fill the 200 px height, giving
        // 400x200. Measured against the texture's default stretch to 100x200, that is x 400/100 =
        // 4 and y 200/200 = 1.
        view.setVideoSize(200, 100);
        float[] values = new float[9];
        // getTransform(null) returns a new Matrix holding the view's current transform.
        view.getTransform(null).getValues(values);
        assertEquals(4f, values[Matrix.MSCALE_X], 0.001);
        assertEquals(1f, values[Matrix.MSCALE_Y], 0.001);
    }
}
