/*
 * Links the app to the system live wallpaper. setVideoWallpaper stores the chosen video through
 * LiveWallpaperProvider and then asks the system chooser for VideoLiveWallpaper.
 * isLiveWallpaperSet compares the current wallpaper's service class with VideoLiveWallpaper.
 * setSilent broadcasts a mute flag to the app's own package. The save comes before the chooser
 * opens, so the record is already in place when the chosen wallpaper starts.
 */
package solvevio.zuiyouwallpaper.util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.VideoLiveWallpaper;
import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.provider.LiveWallpaperProvider;

public class WallpaperHelper {

    /**
     * Saves the video and its mute choice, then opens the system's live wallpaper chooser on
     * VideoLiveWallpaper: for result 111 from an activity, in a new task otherwise.
     */
    public static void setVideoWallpaper(Context context, String path, boolean muted) {
        VideoInfoBean info = new VideoInfoBean();
        info.path = path;
        // Volume is stored as 0 for muted and 1 otherwise; the tests read these exact values back
        // from the saved record.
        info.volume = muted ? 0 : 1;
        LiveWallpaperProvider.saveVideoInfo(context, info);

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoLiveWallpaper.class));
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 111);
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // and there is no result to wait for.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // A failure to start the chooser is only printed; the video record saved above stays
            // in place.
            e.printStackTrace();
        }
    }

    public static boolean isLiveWallpaperSet() {
        WallpaperInfo info = WallpaperManager.getInstance(App.getInstance()).getWallpaperInfo();
        // getWallpaperInfo gives null for a static image wallpaper, which counts here as not set.
        return info != null && VideoLiveWallpaper.class.getName().equals(info.getServiceName());
    }

    /**
     * Tells a running wallpaper engine to mute or unmute.
     */
    public static void setSilent(Context context, boolean silent) {
        Intent intent = new Intent("video_volume_action");
        intent.putExtra("video_volume", silent);
        // setPackage limits delivery of the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
