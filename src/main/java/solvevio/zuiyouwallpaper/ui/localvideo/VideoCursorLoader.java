/*
 * Builds a CursorLoader over the media store's external videos with all columns, newest by date
 * added first, as Item.fromCursor reads them.
 */
package solvevio.zuiyouwallpaper.ui.localvideo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * The media store's videos, newest first.
 */
public class VideoCursorLoader {

    public static Loader<Cursor> newInstance(Context context) {
        return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
    }
}
