/*
 * Tests the local video grid against a test provider registered under the MediaStore authority.
 * The provider answers with the rows each test adds, plus a thumbnail path for video 1 only. Each
 * test opens LocalVideoActivity and waits for the background load to fill the grid. It then checks
 * the header, the cells, the empty view, the permission gate or the two tag buttons. The adapter
 * count includes one header, so a count of 1 means no videos.
 */
package solvevio.zuiyouwallpaper;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.ui.localvideo.LocalVideoActivity;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayLocalVideoActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

    /**
     * The media store's part: the rows a test gives, and the thumbnail of video 1.
     */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * These are static so the provider instance the system creates and the test share them.
         * setUp clears them because they outlive each test.
         */
        static final List<Object[]> rows = new ArrayList<>();
        static String thumbnail;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Thumbnail queries are recognised by a path ending in thumbnails. Their first
            // selection argument is the video id, and only id 1 gets a row.
            if (uri.getPath().endsWith("thumbnails")) {
                MatrixCursor c = new MatrixCursor(projection);
                if ("1".equals(args[0])) {
                    c.addRow(new Object[]{thumbnail});
                }
                return c;
            }
            // The column order matches the rows the tests build: id, mime type, path, size,
            // duration, width, height and date added. sortOrder is ignored, so rows come back in
            // the order they were added.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "mime_type", "_data", "_size", "duration", "width", "height", "date_added"});
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaStoreRows.rows.clear();
        // The activity's media store queries reach this provider because it is registered under
        // MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    private LocalVideoActivity open(int expectedCount) {
        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.local_video_recyclerview);
        // Loading runs off the main thread and posts back, so the main looper is turned until the
        // adapter reaches the expected count, header included.
        Host.await(() -> grid.getAdapter().getItemCount() == expectedCount);
        return activity;
    }

    /**
     * The image request that the cell's view was given.
     */
    private static String bound(RecyclerView grid, int position) {
        SimpleDraweeView view = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drawee_view);
        // Relies on the controller's toString including the image request, so contains can tell
        // which file a cell shows.
        return view.getController().toString();
    }

    @Test
    public void existingVideosShowUnderTheHeaderAndATapOpensThePlayer() throws Exception {
        // Storage permission is granted first, because without it the activity starts no loader.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Host.video is used here only to get a real file on disk for video 1's thumbnail.
        MediaStoreRows.thumbnail = Host.video("thumb1.jpg", "thumbnail");
        String[] paths = {Host.video("v1.mp4", "1"), Host.video("v2.mp4", "2"), "/missing.mp4", Host.video("v3.mp4", "3")};
        for (int i = 0; i < paths.length; i++) {
            // The rows get ids 1 to 4 and date_added values 100, 99, 98 and 97. Row 3 names
            // /missing.mp4, which has no file.
            MediaStoreRows.rows.add(new Object[]{i + 1, "video/mp4", paths[i], 1, 1000, 16, 9, 100 - i});
        }
        // There are four rows but one path is missing, so the count of 4 is the header plus the
        // three videos whose files exist.
        LocalVideoActivity activity = open(4);
        RecyclerView grid = activity.findViewById(R.id.local_video_recyclerview);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_container).getVisibility());
        // Video 1 shows its media store thumbnail; video 2 has none and shows its own file.
        assertTrue(bound(grid, 1).contains(MediaStoreRows.thumbnail));
        assertTrue(bound(grid, 2).contains(paths[1]));
        View header = grid.findViewHolderForAdapterPosition(0).itemView;
        // The header spans the full grid width and position 2 starts right at its bottom, so
        // positions 1 and 2 share the first row under it.
        assertEquals(grid.getWidth(), header.getWidth());
        assertEquals(header.getBottom(), grid.findViewHolderForAdapterPosition(2).itemView.getTop());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayLocalVideoActivity.class.getName(), player.getComponent().getClassName());
        // Cell 2 is the second video, at index 1 of the list handed over. That list leaves out the
        // header and the missing file, so its last item is v3.
        assertEquals(1, player.getIntExtra("k_video_item_pos", -1));
        ArrayList<Item> items = player.getParcelableArrayListExtra("k_video_datas");
        assertEquals(3, items.size());
        assertEquals(paths[3], items.get(2).path);
    }

    @Test
    public void noVideosShowTheEmptyView() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no rows the grid holds only the header, and the empty container becomes visible
        // once the load finishes.
        LocalVideoActivity activity = open(1);
        Host.await(() -> activity.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_container).getVisibility());
    }

    @Test
    public void withoutPermissionNothingIsLoaded() {
        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        // Without the permission, loader 2 is never created.
        assertNull(activity.getSupportLoaderManager().getLoader(2));
    }

    @Test
    public void anInstalledTagLaunchesItsAppAndAMissingOneOffersTheDownload() {
        // A package with a MAIN/LAUNCHER activity is registered, so the first tag finds its app
        // installed and launches it.
        ComponentName launcher = new ComponentName("309683", "309683.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        LocalVideoActivity activity = open(1);

        activity.findViewById(R.id.wallpaper_tag_1).performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // The second tag's app is not installed, so a click shows a dialog whose confirm button
        // starts an activity with a download address as its data.
        activity.findViewById(R.id.wallpaper_tag_2).performClick();
        activity.findViewById(R.id.view_alert_dlg).findViewById(R.id.bnConfirm).performClick();
        assertEquals("https://share.starriver.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
