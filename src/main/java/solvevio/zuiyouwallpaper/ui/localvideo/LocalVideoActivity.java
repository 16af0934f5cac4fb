/*
 * Lists the device's local video files in a two-column grid below a header of six tag shortcuts,
 * and opens a player for the video the user taps. onCreate builds the views first. Only when
 * storage write permission is granted does it then attach LocalVideoLoader and ThumbnailManager
 * and start the cursor load. The loaded cursor is filtered to video items whose files still exist,
 * and these go to the adapter. A tag tap launches an installed app by package name, or else shows
 * an alert offering a download. onDestroy releases the loader and the thumbnail manager.
 */
package solvevio.zuiyouwallpaper.ui.localvideo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.common.thumbnail.ThumbnailManager;
import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.ui.BaseActivity;
import solvevio.zuiyouwallpaper.ui.alert.AlertDialogView;
import solvevio.zuiyouwallpaper.ui.playlocalvideo.PlayLocalVideoActivity;
import solvevio.zuiyouwallpaper.util.Analytics;
import solvevio.zuiyouwallpaper.util.AppInitializer;
import solvevio.zuiyouwallpaper.util.AppLauncher;
import solvevio.zuiyouwallpaper.util.BrowserLauncher;

import java.io.File;
import java.util.ArrayList;

public class LocalVideoActivity extends BaseActivity implements LocalVideoLoader.Callback {
    /**
     * A null context is ignored instead of throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LocalVideoActivity.class);
        context.startActivity(intent);
    }

    private static class VideoViewHolder extends BaseViewHolder {
        /**
         * Looked up in the field initializer, which runs after super(itemView) has set itemView.
         */
        private SimpleDraweeView thumbnailView = itemView.findViewById(R.id.drawee_view);

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Uses the cached thumbnail file when the item has one, and otherwise asks the image
         * pipeline to decode the video file itself.
         */
        public void bind(Item item) {
            if (null != thumbnailView) {

                ImageRequestBuilder requestBuilder;
                if (!TextUtils.isEmpty(item.thumbnailPath)) {
                    // use the cached thumbnail file
                    File thumbnail = new File(item.thumbnailPath);
                    requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(thumbnail));
                } else {
                    // fall back to the video file itself
                    File video = new File(item.path);
                    requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(video));
                }

                ImageRequest request = requestBuilder.build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
                thumbnailView.setController(controller);
            }
        }

    }

    private class VideoAdapter extends BaseQuickAdapter<Item, VideoViewHolder> {
        public VideoAdapter() {
            super(R.layout.item_grid_local_video);
        }

        /**
         * Fills a missing thumbnail path from ThumbnailManager and stores it on the item, so later
         * binds of the same item skip the lookup.
         */
        protected void convertItem(VideoViewHolder helper, Item item) {
            if (TextUtils.isEmpty(item.thumbnailPath)) {
                // look up a cached thumbnail path
                String thumbnail = thumbnailManager.getThumbnailPath(item);
                if (!TextUtils.isEmpty(thumbnail)) {
                    item.thumbnailPath = thumbnail;
                }
            }

            helper.bind(item);

            // The header takes the first adapter positions, so subtracting the header count gives
            // the index into videoList; with one header, adapter position 3 maps to video index 2.
            final int position = helper.getAdapterPosition() - getHeaderLayoutCount();
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over the whole list together with the tapped index.
                    PlayLocalVideoActivity.start(LocalVideoActivity.this, videoList, position);
                }
            });
        }

        @Override
        protected void convert(VideoViewHolder helper, Item item) {
            convertItem(helper, item);
        }
    }


    private final LocalVideoLoader loader = new LocalVideoLoader();
    private ThumbnailManager thumbnailManager = new ThumbnailManager();
    private RecyclerView recyclerView = null;
    private VideoAdapter adapter = null;
    private View emptyView = null;
    private View backButton = null;

    private ArrayList<Item> videoList = new ArrayList<>();

    /**
     * Three parallel arrays indexed 0 to 5: the header view ids, their views, and the package name
     * each one launches.
     */
    private TextView[] tagViews = {null, null, null, null, null, null};
    private int[] tagResIds = {R.id.wallpaper_tag_1, R.id.wallpaper_tag_2, R.id.wallpaper_tag_3, R.id.wallpaper_tag_4, R.id.wallpaper_tag_5, R.id.wallpaper_tag_6};
    private String[] tagPackages = {"309683", "149613", "309679", "309682", "309677", "309678"};

    /**
     * Reads every cursor row and keeps only the items that are videos and whose file exists on
     * disk; a null or empty cursor yields an empty list.
     */
    private void showVideos(Cursor c) {
        ArrayList<Item> list = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Item item = Item.fromCursor(c);
                    if (item.isVideo()) {
                        File f = new File(item.path);
                        if (f.exists()) {
                            list.add(item);
                        }
                    }
                } while (c.moveToNext());
            }
        }

        // When no item qualifies, the empty view is shown and both the adapter and videoList keep
        // their earlier contents.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            this.videoList = list;
            emptyView.setVisibility(View.GONE);
            adapter.setNewData(videoList);
        }
    }

    /**
     * initLoader and this method check the same permission, so without it no loader is attached
     * and no load is started.
     */
    private void loadVideosIfPermitted() {
        initLoader();

        int check = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        loader.load();
    }

    private void initLoader() {
        int check = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // attach must come before load, because load uses the LoaderManager that attach obtains.
        loader.attach(this, this);
        thumbnailManager.init(this, null);
    }

    private void initViews() {
        backButton = findViewById(R.id.view_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.local_video_recyclerview);
        adapter = new VideoAdapter();

        GridLayoutManager glm = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(glm);
        // Gaps of 5 dp, converted to pixels, are added by SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppInitializer.dpToPx(5.0F)));

        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        // Load-more and up-fetch are switched off, since the whole list arrives in one cursor.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setUpFetchEnable(false);
        adapter.setEnableLoadMore(false);

        initHeader();
    }

    private void initHeader() {
        // Inflated without a parent and installed as the adapter header, which is why positions
        // are offset in convertItem and SpaceItemDecoration.
        View header = getLayoutInflater().inflate(R.layout.item_header_local_video, null);
        if (header != null) {
            emptyView = header.findViewById(R.id.empty_container);

            adapter.setHeaderView(header);

            View.OnClickListener tagClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set in the loop below is the array index, and it picks the package
                    // name.
                    Integer index = (Integer)view.getTag();
                    String packageName = tagPackages[index];
                    // A null launch intent means the package cannot be launched, so the download
                    // prompt is shown instead.
                    Intent intent = AppLauncher.getLaunchIntent(getPackageManager(), packageName);
                    if (intent == null) {
                        promptDownload();
                    } else {
                        AppLauncher.launch(LocalVideoActivity.this, packageName);
                        Analytics.logTopicClick();
                    }
                }
            };

            for (int i = 0; i < tagResIds.length; ++i) {
                tagViews[i] = header.findViewById(tagResIds[i]);
                tagViews[i].setTag(i);
                tagViews[i].setOnClickListener(tagClickListener);
            }
        }
    }

    private void promptDownload() {
        // Confirm opens the download page in a browser and logs the event; cancel or an outside
        // tap does nothing further.
        AlertDialogView adv = AlertDialogView.show("下载「星河APP」", "下载「星河APP」，发现更多精彩视频壁纸资源！", this, new AlertDialogView.ResultListener() {
            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) {
                    BrowserLauncher.openUrl(LocalVideoActivity.this, "https://share.starriver.example/");
                    Analytics.downloadEvent();
                }
            }
        }, true);
        adv.setConfirmTip("立即下载");
        // show has already displayed the alert, so this call finds it VISIBLE and does nothing.
        adv.display();
    }

    @Override
    public void onCursorLoaded(Cursor c) {
        // Delivered through LocalVideoLoader's onLoadFinished.
        showVideos(c);
    }

    @Override
    public void onCursorReset() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_localvideos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadVideosIfPermitted();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the loader and clears its callback, then releases the thumbnail manager that
        // initLoader started.
        loader.release();
        thumbnailManager.release();
    }
}
