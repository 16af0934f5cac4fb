/*
 * Stores and reads the wallpaper's video settings through VideoTable's content URI and reports
 * whether the wallpaper is set to a host app's provider. saveVideoInfo replaces the table's
 * contents with one row, and loadVideoInfo reads the last row back into a VideoInfoBean.
 * notifyResult calls the host provider only when it can be reached.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import solvevio.zuiyouwallpaper.background.providerdatasource.bean.VideoInfoBean;
import solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider.VideoTable;
import solvevio.zuiyouwallpaper.util.WallpaperHelper;

/**
 * The wallpaper's current video, kept as the only row of the video table.
 */
public class LiveWallpaperProvider {
    /**
     * The host app's provider; the result key in notifyResult is built from this URI.
     */
    private static final Uri HOST_URI = Uri.parse("content://cn.xiaochuankeji.tieba.db.LiveContentProvider");

    public static void saveVideoInfo(Context context, VideoInfoBean info) {
        ContentResolver resolver = context.getContentResolver();
        // Deleting every row before inserting keeps a single row in the table; the delete and the
        // insert are two separate provider calls.
        resolver.delete(VideoTable.CONTENT_URI, null, null);
        resolver.insert(VideoTable.CONTENT_URI, info.toContentValues());
    }

    /**
     * Null when nothing is saved.
     */
    public static VideoInfoBean loadVideoInfo(Context context) {
        try (Cursor cursor = context.getContentResolver().query(VideoTable.CONTENT_URI, null, null, null, null)) {
            // moveToLast makes the newest row win if more than one is present; an empty table or a
            // null cursor gives null.
            if (cursor == null || !cursor.moveToLast()) {
                return null;
            }
            VideoInfoBean info = new VideoInfoBean();
            info.readFromCursor(cursor);
            return info;
        }
    }

    /**
     * Tells the host app whether the video wallpaper is now set; nothing when it is absent.
     */
    public static void notifyResult(Context context) {
        // An unstable client means the host process dying does not take this process down with it;
        // null when no such provider is installed.
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(HOST_URI);
        if (client == null) {
            return;
        }
        try {
            Bundle extras = new Bundle();
            // The key is the host URI followed by "/set_result", and the value is read at call
            // time from WallpaperHelper.
            extras.putBoolean(HOST_URI + "/set_result", WallpaperHelper.isLiveWallpaperSet());
            client.call("call_plugin_result", null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client whether or not the call threw.
            client.close();
        }
    }
}
