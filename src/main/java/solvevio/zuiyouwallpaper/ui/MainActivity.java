/*
 * Previews a video on a SurfaceView and lets the user apply it as the live wallpaper. The video
 * path comes from the launching intent's URI or, failing that, from the saved VideoInfoBean. If
 * neither file exists, the empty view offering a local video picker is shown. The player follows
 * the surface callbacks and onPause/onResume, and the volume checkbox drives the silent flag that
 * is saved and pushed to WallpaperHelper. An update check runs once per process and may show a
 * download or install dialog.
 */
package solvevio.zuiyouwallpaper.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.media.player.FallbackPlayer;
import solvevio.zuiyouwallpaper.media.player.VideoPlayer;
import solvevio.zuiyouwallpaper.core.download.ApkDownloader;
import solvevio.zuiyouwallpaper.background.network.plugin.api.version.VersionChecker;
import solvevio.zuiyouwallpaper.background.network.plugin.request.PackageRequest;
import solvevio.zuiyouwallpaper.background.network.plugin.response.PluginInfo;
import solvevio.zuiyouwallpaper.background.network.baserequestwrapper.RequestCallback;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;
import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.ui.alert.AlertDialogView;
import solvevio.zuiyouwallpaper.ui.localvideo.LocalVideoActivity;
import solvevio.zuiyouwallpaper.util.Analytics;
import solvevio.zuiyouwallpaper.util.AppInfo;
import solvevio.zuiyouwallpaper.util.BrowserLauncher;
import solvevio.zuiyouwallpaper.util.PrefsHelper;
import solvevio.zuiyouwallpaper.util.ToastHelper;
import solvevio.zuiyouwallpaper.util.UriPathResolver;
import solvevio.zuiyouwallpaper.util.WallpaperHelper;

import java.io.File;

public class MainActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static and only ever set to true, so the update check runs at most once per process.
     */
    private static boolean versionChecking = false;
    private View btnClose;
    private TextView btnOpenLocalVideo;
    private View btnOpenGuide;
    private View btnGuide;

    private TextView btnWallpaper;
    private SurfaceView surfaceView;
    private LinearLayout emptyViewContainer;
    private TextView volumeHint;
    private CheckBox volumeCheckBox;
    private View wallpaperContainer;
    private View closeIcon;
    private boolean showingEmptyView;
    private String videoPath;
    private boolean silent;
    private SurfaceHolder surfaceHolder;
    private boolean fromIntent = false;
    private View dirSource = null;
    private VideoPlayer player = null;

    /**
     * The intent URI wins over the saved info, and saved volume 0 means silent. If neither yields
     * an existing file while the empty view is already showing, the activity finishes. Example:
     * back pressed on the empty view calls handleIntent(null); if the saved file is gone, the
     * activity closes, and if it exists, the preview returns.
     */
    private void handleIntent(Intent intent) {
        VideoInfoBean info = LiveWallpaperProvider.loadVideoInfo(this);
        boolean loadedFromIntent = loadVideoPathFromIntent(intent);

        if (loadedFromIntent) {
            showingEmptyView = false;
            fromIntent = true;
        } else {
            if (info != null && setVideoPathIfExists(info.path)) {
                this.silent = info.volume == 0;
                showingEmptyView = false;
            } else {
                if( showingEmptyView ) {
                    finish();
                    return;
                }
                showingEmptyView = true;
            }
        }

        updateEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    public void openLocalVideo() {
        LocalVideoActivity.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // go to the home screen once the wallpaper has been applied
        if (requestCode == 111 && WallpaperHelper.isLiveWallpaperSet()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN, null);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

            getIntent().setData(null);
            Analytics.logSettingSuccess();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // On the empty view, back goes through handleIntent(null), which either restores the saved
        // video or finishes.
        if (showingEmptyView) {
            handleIntent(null);
            showingEmptyView = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // By now the checkbox already holds the new state, so the saved volume is 0 when it is
        // checked. applyVolume then sets the same checked value, so the listener does not fire
        // again.
        saveVideoInfo();
        silent = isChecked;
        applyVolume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wallpaper:
                applyWallpaper();
                break;
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_open_guide:
                // Shows the empty view, where a local video can be picked.
                showingEmptyView = true;
                updateEmptyView();
                break;
            case R.id.btn_guide:
                BrowserLauncher.openUrl(this, "https://help.example/feedback/problem/content/5abccc24f029784bf6237ed3?ver=1");
                break;
            // Both the directory source view and the empty-view button open the local video
            // picker.
            case R.id.dir_source:
            case R.id.btn_openlocalvideo:
                openLocalVideo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be found before handleIntent, because updateEmptyView uses them. Listeners
        // are bound before applyVolume, so a saved silent state can fire onCheckedChanged, which
        // re-saves the path and volume.
        findViews();
        handleIntent(getIntent());
        bindListeners();
        applyVolume();
        checkVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the setClickable(false) from applyWallpaper.
        if (btnWallpaper != null) {
            btnWallpaper.setClickable(true);
        }

        // A path taken from the intent is not replaced by the saved one.
        if (!fromIntent) {
            restoreVideoPath();
        }

        resumePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // The player starts only once a surface exists; resumePlayer uses the stored holder for
        // later restarts.
        startPlayer(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is dropped along with the surface, so the next surfaceCreated or resumePlayer
        // builds a new one.
        releasePlayer();
        this.surfaceHolder = null;
    }

    private void setMuted(boolean muted) {
        if (player != null) {
            // Volume is either 0 or 1 on both channels.
            player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }

    private boolean loadVideoPathFromIntent(Intent intent) {
        if (intent == null) return false;

        Uri uri = intent.getData();
        String path = null;

        try {
            // A failure to resolve the URI leaves path null, so the method returns false.
            path = UriPathResolver.getPath(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return setVideoPathIfExists(path);
    }

    /**
     * The empty view and the preview are shown one at a time; playback pauses while the empty view
     * is up.
     */
    private void updateEmptyView() {
        if (showingEmptyView) {
            emptyViewContainer.setVisibility(View.VISIBLE);
            wallpaperContainer.setVisibility(View.GONE);
            btnOpenGuide.setVisibility(View.GONE);
            closeIcon.setBackground(getResources().getDrawable(R.drawable.ic_close_gray));
            if (player != null)
                player.pause();
        } else {
            emptyViewContainer.setVisibility(View.GONE);
            wallpaperContainer.setVisibility(View.VISIBLE);
            btnOpenGuide.setVisibility(View.VISIBLE);
            closeIcon.setBackground(getResources().getDrawable(R.drawable.ic_close));
            if (player != null)
                player.resume();
        }
    }

    /**
     * videoPath changes only when the file exists; otherwise it keeps its previous value.
     */
    private boolean setVideoPathIfExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (new File(path).exists()) {
                videoPath = path;
                return true;
            }
        }

        return false;
    }

    private void bindListeners() {
        surfaceView.getHolder().addCallback(this);
        btnWallpaper.setOnClickListener(this);
        volumeCheckBox.setOnCheckedChangeListener(this);
        btnClose.setOnClickListener(this);
        btnGuide.setOnClickListener(this);
        btnOpenGuide.setOnClickListener(this);
        dirSource.setOnClickListener(this);
        btnOpenLocalVideo.setOnClickListener(this);
    }

    private void findViews() {
        btnWallpaper = findViewById(R.id.btn_wallpaper);
        btnClose = findViewById(R.id.btn_close);
        btnOpenGuide = findViewById(R.id.btn_open_guide);
        surfaceView = findViewById(R.id.surface);
        volumeCheckBox = findViewById(R.id.cb_volume);
        wallpaperContainer = findViewById(R.id.rl_wall_paper_container);
        emptyViewContainer = findViewById(R.id.rl_empty_view_container);
        volumeHint = findViewById(R.id.tv_volume_hint);
        btnGuide = findViewById(R.id.btn_guide);
        closeIcon = findViewById(R.id.iv_close);
        dirSource = findViewById(R.id.dir_source);
        dirSource.setClickable(true);
        // This button lives inside the empty-view container, so it is looked up there.
        btnOpenLocalVideo = emptyViewContainer.findViewById(R.id.btn_openlocalvideo);
    }

    private void applyWallpaper() {
        Toast.makeText(this, R.string.wallpaper_loading, Toast.LENGTH_SHORT).show();
        // Stays disabled until the next onResume, so repeated taps don't start several wallpaper
        // requests.
        btnWallpaper.setClickable(false);
        WallpaperHelper.setVideoWallpaper(this, videoPath, volumeCheckBox.isChecked());
        Analytics.logSetting();
    }

    private void saveVideoInfo() {
        VideoInfoBean info = new VideoInfoBean();
        info.path = videoPath;
        // A checked box is stored as volume 0, which handleIntent reads back as silent.
        info.volume = !volumeCheckBox.isChecked() ? 1 : 0;
        LiveWallpaperProvider.saveVideoInfo(getApplicationContext(), info);
    }

    /**
     * Pushes the silent flag to the wallpaper settings, the preview player, the hint text and the
     * checkbox, so all four agree.
     */
    private void applyVolume() {
        WallpaperHelper.setSilent(getApplicationContext(), silent);
        setMuted(silent);
        volumeHint.setText(getString(silent ? R.string.volume_silence : R.string.volume_normal));
        volumeCheckBox.setChecked(silent);
    }

    private void restoreVideoPath() {
        VideoInfoBean info = LiveWallpaperProvider.loadVideoInfo(this);
        // setVideoPathIfExists already assigns the saved path whenever that file exists.
        if (info != null && setVideoPathIfExists(info.path)
                && !TextUtils.isEmpty(videoPath)
                && videoPath.compareToIgnoreCase(info.path) != 0) {
            videoPath = info.path;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    private void resumePlayer() {
        // With no surface yet, surfaceHolder is null and startPlayer returns; playback then begins
        // in surfaceCreated.
        if (player == null) {
            startPlayer(surfaceHolder);
        } else {
            player.resume();
        }
    }

    private void startPlayer(SurfaceHolder holder) {
        // Nothing plays without a surface and an existing video file.
        if (holder == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }

            if (!new File(videoPath).exists()) {
                return;
            }

            // One player is kept across calls until releasePlayer clears it.
            if (player == null) {
                player = new FallbackPlayer() {
                    @Override
                    public void onCompletion() {
                    }
                };
            }

            player.play(holder.getSurface(), silent ? 0 : 1, videoPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private boolean canCheckVersion() {
        return !versionChecking;
    }

    private void checkVersion() {
        if (!canCheckVersion()) return;
        String versionName = AppInfo.getVersionName(App.getInstance());
        String packageName = AppInfo.getPackageName(App.getInstance());
        versionChecking = true;
        PackageRequest request = new PackageRequest(packageName, versionName, "0");
        VersionChecker.getInstance().checkUpdate(request, new RequestCallback<PluginInfo>() {
            @Override
            public void onResponse(int code, String message, PluginInfo result) {
                // Code 1 with a version string that differs from the installed one, ignoring case,
                // leads to the dialog.
                if (code == 1 && versionName.compareToIgnoreCase(result.version) != 0) {
                    showVersionDialog(result);
                }
            }
        });
    }

    private void showVersionDialog(PluginInfo info) {
        // One preference key per offered version. Example: version 2.0 uses version_dlg_2.0, so
        // declining 2.0 hides only that version's dialog.
        String key = "version_dlg_" + info.version;

        if (PrefsHelper.getPreferences().getBoolean(key, false)) {
            return;
        }

        final boolean downloaded = ApkDownloader.isDownloaded(info.packageName + ".apk", info.version);

        AlertDialogView.ResultListener listener = new AlertDialogView.ResultListener() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    // The download state is checked again at confirm time, since a download may
                    // have finished while the dialog was open.
                    if (ApkDownloader.isDownloaded(info.packageName + ".apk", info.version)) {
                        ApkDownloader.install(info.packageName + ".apk");
                    } else {
                        ApkDownloader.download(info.url, info.packageName + ".apk", info.version, null);
                        ToastHelper.showToast("开始下载...");
                    }
                } else {
                    // Cancelling records the key, so this version is not offered again.
                    PrefsHelper.getPreferences().edit().putBoolean(key, true).apply();
                }

                if (player != null) {
                    player.resume();
                }
            }
        };

        AlertDialogView dialog = AlertDialogView.show("新版本" + info.version + (downloaded ? "已下载" : ""), info.description, this, listener, true);
        dialog.setConfirmTip(downloaded ? "安装" : "下载");
        dialog.display();

        // Playback pauses while the dialog is shown and resumes in onResult.
        if (player != null) {
            player.pause();
        }
    }
}
