/*
 * Shows a swipeable pager of local videos and lets the user set the current one as a video
 * wallpaper. Callers launch it through start or startWithVideoPath, which put a position and an
 * Item list into the intent. onCreate reads the open-by-zuiyou flag, builds the views and pager,
 * then loads the list and jumps to the position. Play, pause and volume commands go to the
 * PlayVideoFragment the adapter has cached for the current page, while the mute value itself lives
 * in the static PlayVideoFragment.volumeMuted. A help card pauses playback while it is shown, and
 * a swipe hint is shown once and then remembered in preferences.
 */
package solvevio.zuiyouwallpaper.ui.playlocalvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;
import solvevio.zuiyouwallpaper.ui.BaseActivity;
import solvevio.zuiyouwallpaper.ui.guide.GuideCard;
import solvevio.zuiyouwallpaper.util.Analytics;
import solvevio.zuiyouwallpaper.util.PrefsHelper;
import solvevio.zuiyouwallpaper.util.ToastHelper;
import solvevio.zuiyouwallpaper.util.WallpaperHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayLocalVideoActivity extends BaseActivity implements View.OnClickListener {
    private TextView wallpaperButton;
    private ImageView closeButton;
    private ImageView questionButton;
    private CheckBox volumeCheckBox;
    private TextView volumeHint;

    private RelativeLayout fullscreenGuide;
    /**
     * X/Y of the last ACTION_DOWN on the swipe hint, compared with the position at ACTION_UP or
     * ACTION_CANCEL.
     */
    private PointF touchDownPoint = new PointF(0, 0);

    private GuideCard guideOverlay;
    /**
     * True only when the intent carried key-extra-open-by-zuiyou; it suppresses the swipe hint and
     * makes a success or a back press report to LiveWallpaperProvider instead of going home.
     */
    private boolean openedByZuiyou;

    /**
     * Passes the list and starting index through the extras read by loadIntentData. The analytics
     * event is recorded before the null check, so it fires even when nothing is started.
     */
    public static void start(Context context, ArrayList<Item> wallpaperItems, int itemPos) {

        Analytics.localVideoEvent();

        if (context == null) return;

        Intent intent = new Intent(context, PlayLocalVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("k_video_item_pos",itemPos);
        bundle.putParcelableArrayList("k_video_datas",wallpaperItems);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithVideoPath(Context context, String videoPath) {
        ArrayList<Item> wallpaperItems = new ArrayList<>(1);
        // Wraps the bare path in a single Item with mime type video/mp4 and the current time, so
        // the list-based flow used by start also serves a lone video at position 0.
        Item item = new Item(-1,"video/mp4",videoPath,-1,0,0,0,System.currentTimeMillis());

        wallpaperItems.add(item);

        Analytics.localVideoEvent();

        if (context == null) return;

        Intent intent = new Intent(context, PlayLocalVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key-extra-open-by-zuiyou",true);
        bundle.putInt("k_video_item_pos", 0);
        bundle.putParcelableArrayList("k_video_datas", wallpaperItems);
        intent.putExtras(bundle);
        // CLEAR_TASK with NEW_TASK makes this activity the root of a fresh task, which also lets a
        // non-activity context launch it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null item or empty path does nothing; a checked box means muted, the same meaning
     * updateVolume uses.
     */
    private void applyWallpaper(Item item) {
        if (item != null && !TextUtils.isEmpty(item.path)) {
            boolean muted = volumeCheckBox.isChecked();
            WallpaperHelper.setVideoWallpaper(this, item.path, muted);
        }

    }

    /**
     * Keeps the hint text, checkbox and current fragment on one mute value. When the checkbox
     * listener calls this, setChecked gets the value the box already has, so CompoundButton fires
     * no second change and the call does not recurse.
     */
    private void updateVolume(boolean muted) {
        volumeHint.setText(getString(muted ? R.string.volume_silence : R.string.volume_normal));
        volumeCheckBox.setChecked(muted);
        setVolumeMuted(muted);
    }

    /**
     * Needs adapter and viewPager from initViewPager, so it must run after initViews. Without a
     * list in the intent, items keeps its previous value; a missing position key gives 0.
     */
    private void loadIntentData() {

        Intent arguments = getIntent();

        if (arguments != null ){
            Bundle argumentBundle = arguments.getExtras();

            itemPosition = argumentBundle.getInt("k_video_item_pos");

            ArrayList<Item> wallpapers = argumentBundle.getParcelableArrayList("k_video_datas");
            if(wallpapers != null){
                items = wallpapers;
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // The page is set after the adapter has its items, because ViewPager clamps to the adapter
        // count; e.g. itemPos 3 with five items opens on the fourth video.
        viewPager.setCurrentItem(itemPosition);

    }

    private void initViews() {

        wallpaperButton = findViewById(R.id.btn_wallpaper);
        wallpaperButton.setOnClickListener(this);
        closeButton= findViewById(R.id.btn_play_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
        questionButton = findViewById(R.id.btn_play_question);
        questionButton.setClickable(true);
        questionButton.setOnClickListener(this);

        volumeCheckBox = findViewById(R.id.cb_volume);
        volumeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateVolume(isChecked);
            }
        });
        volumeHint = findViewById(R.id.tv_volume_hint);

        // The help card starts hidden; closing it restarts the video the question button paused.
        View guidePanel = findViewById(R.id.guide_panel);
        GuideCard.Builder builder = new GuideCard.Builder();
        builder.setView(guidePanel).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideOverlay.hide();
                playCurrentVideo();
            }
        }).setVisible(false);
        guideOverlay = builder.build();

        fullscreenGuide = findViewById(R.id.guide_fullscreen_guide);

        boolean shownGuide = PrefsHelper.getPreferences().getBoolean("playvideo_scrollview_guide", false);

        // The hint appears only for launches not flagged zuiyou, and only until one swipe has been
        // stored.
        if (!openedByZuiyou && !shownGuide) {
            fullscreenGuide.setVisibility(View.VISIBLE);
            // Returning true consumes every touch, so events stop at the hint while it is visible.
            fullscreenGuide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownPoint.set(motionEvent.getX(), motionEvent.getY());
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        float deltaX = Math.abs(motionEvent.getX() - touchDownPoint.x);
                        // More than 100 pixels of horizontal travel counts as a swipe; e.g. down
                        // at x=40 and up at x=190 gives 150, which hides the hint and saves the
                        // flag, while a tap or vertical drag leaves it in place.
                        if (deltaX > 100) {
                            fullscreenGuide.setVisibility(View.GONE);
                            PrefsHelper.getPreferences().edit().putBoolean("playvideo_scrollview_guide", true).apply();
                        }
                    }
                    return true;
                }
            });
        } else {
            fullscreenGuide.setVisibility(View.GONE);
        }

        initViewPager();
    }

    /**
     * Pager state shared with loadIntentData and the click handler; items is the same list the
     * adapter pages through.
     */
    public ViewPager viewPager;
    public PlayVideoPagerAdapter adapter;
    public List<Item> items;
    public int itemPosition;

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        adapter = new PlayVideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }


    /**
     * Reaches only the fragment on the visible page; when the adapter has nothing cached for it,
     * the call does nothing.
     */
    public void setVolumeMuted(boolean muted) {

        if ( viewPager != null && adapter != null ){
            PlayVideoFragment fragment = (PlayVideoFragment)adapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment != null){
                fragment.setVolumeMuted(muted);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_playlocalvideos;
    }


    public void pauseCurrentVideo(){
        if ( viewPager != null && adapter != null ){
            PlayVideoFragment fragment = (PlayVideoFragment)adapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment != null){
                fragment.pauseVideo();
            }
        }

    }


    /**
     * Starts the current page's player whenever one exists, without the fragment's resumed,
     * visible and surface checks.
     */
    public void playCurrentVideo(){
        if ( viewPager != null && adapter != null ){
            PlayVideoFragment fragment = (PlayVideoFragment)adapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment != null){
                fragment.playVideo();
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 is handled, and only when WallpaperHelper reports that a live
        // wallpaper is set; otherwise the user stays on this screen.
        if(requestCode == 111) {
            if (WallpaperHelper.isLiveWallpaperSet()) {
                // A zuiyou launch reports through LiveWallpaperProvider and closes with a toast;
                // any other launch logs success and goes to the home screen before finishing.
                if (openedByZuiyou) {
                    LiveWallpaperProvider.notifyResult(this);
                    finish();
                    ToastHelper.showToast("动态壁纸设置成功~");
                } else {
                    Analytics.logSettingSuccess();
                    Intent startMain = new Intent();
                    startMain.setAction(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);

                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the help card is showing, back only dismisses it and resumes playback; with the
        // card hidden, back leaves, first reporting to LiveWallpaperProvider for zuiyou launches.
        if(guideOverlay.isShowing()) {
            guideOverlay.hide();
            playCurrentVideo();
        } else {
            if (openedByZuiyou) {
                LiveWallpaperProvider.notifyResult(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_wallpaper == v.getId()){
            // The pager index doubles as the list index, since the adapter builds page i from
            // items.get(i).
            int currentPos = viewPager.getCurrentItem();
            Item itemToApply = items.get(currentPos);
            applyWallpaper(itemToApply);

            Analytics.logSetting();
         }else if (R.id.btn_play_question == v.getId()){
            //pause current video
            guideOverlay.show();
            // The video stays paused until the card is closed by its button, by back, or by
            // onResume.
            pauseCurrentVideo();
        } else if ( R.id.btn_play_close == v.getId()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag must be read before initViews, which uses it to decide whether to show the
        // swipe hint.
        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                openedByZuiyou = bundle.getBoolean("key-extra-open-by-zuiyou");
            }
        }

        initViews();
        loadIntentData();
        // Shows the checkbox in the mute state shared by all video fragments, muted by default;
        // players read that shared value when they prepare.
        updateVolume(PlayVideoFragment.volumeMuted);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen hides the help card and restarts the current video.
        guideOverlay.hide();
        playCurrentVideo();
    }
}
