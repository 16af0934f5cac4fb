/*
 * Looks up the media store's cached thumbnail file for a video Item. init keeps the context's
 * ContentResolver, and getThumbnailPath queries the video thumbnails table by the item's id.
 * release drops the resolver, so later lookups return null until init runs again.
 */
package solvevio.zuiyouwallpaper.common.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import solvevio.zuiyouwallpaper.common.thumbnail.databean.Item;

/**
 * Finds the media store's cached thumbnails of videos.
 */
public class ThumbnailManager {
    private ContentResolver resolver;

    public void init(Context context, Object options) {
        resolver = context.getContentResolver();
    }

    /**
     * The cached thumbnail's file, or null when there is none or before init.
     */
    public String getThumbnailPath(Item item) {
        if (resolver == null) {
            return null;
        }
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        // The id goes in as a bound argument to the "video_id=?" selection rather than being
        // pasted into the SQL.
        try (Cursor c = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(item.id)}, null)) {
            if (c != null && c.moveToFirst()) {
                // Index 0 is DATA, the only projected column; when several thumbnails exist for
                // the video, the first row is used.
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        resolver = null;
    }
}
