// Plain stand-in for the host app's content provider (another app; the authority that
// VideoLiveWallpaper names), for runs under Robolectric: it serves the video file at a path, the
// default video for the empty path, and keeps what the wallpaper app last told it through call().
package hoststandin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class HostVideoProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.xiaochuankeji.tieba.db.LiveContentProvider";

    /**
     * Served for the empty path; set by whoever registers the provider.
     */
    public static File defaultVideo;
    public static String lastMethod;
    public static Bundle lastExtras;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        File file = TextUtils.isEmpty(path) || "/".equals(path) ? defaultVideo : new File(path);
        if (file == null) {
            throw new FileNotFoundException("no default video");
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        lastMethod = method;
        lastExtras = extras == null ? null : new Bundle(extras);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
