/*
 * Defines the video_info table that holds a wallpaper video's path, name, size, timing, volume,
 * selection and scaling mode, and the content URI PaperDatabaseProvider serves it under.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider;

import android.net.Uri;

import java.util.Map;

/**
 * The wallpaper video, one row per VideoInfoBean.toContentValues.
 */
public class VideoTable extends TableDefinition {
    public static final String AUTHORITY = "solvevio.zuiyouwallpaper.paperprovider";
    /**
     * Its path "/video_info" is what PaperDatabaseProvider.tableOf compares against request URIs,
     * so it must stay in step with any URI callers build.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video_info");

    @Override
    public String getTableName() {
        return "video_info";
    }

    @Override
    public void defineColumns(Map<String, String> columns) {
        columns.put("video_duration", "integer");
        columns.put("video_end_time", "integer");
        columns.put("video_name", "text");
        columns.put("video_path", "text");
        columns.put("video_select", "integer");
        columns.put("video_size", "integer");
        columns.put("video_start_time", "integer");
        columns.put("video_volume", "integer");
        columns.put("video_time", "integer");
        columns.put("video_scalingMode", "integer");
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }
}
