/*
 * Holds one video wallpaper entry and moves it between three forms: a database row
 * (toContentValues and readFromCursor, keyed by "video_*" column names), a Parcel (writeToParcel
 * and the Parcel constructor), and a plain Java object. The two directions of each form must stay
 * in step. The row methods share the column names, and the parcel methods share the field order.
 * Both forms store the selected flag as a number rather than a boolean.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfoBean implements Parcelable {

    public long duration;
    public long endTime;
    public String name = "";
    public String path = "";
    /**
     * Stored as 1 or 0 in both the row and the parcel.
     */
    public boolean selected;//  是否是选择的壁纸
    public long size;
    public long startTime;
    public int volume;// 音量
    public long time;
    /**
     * Starts at 1 for new entries; rows and parcels overwrite it.
     */
    public int scalingMode = 1;//视频缩放模式


    /**
     * The column names here must match those read in readFromCursor and those the table defines.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("video_duration", duration);
        values.put("video_end_time", endTime);
        values.put("video_name", name);
        values.put("video_path", path);
        values.put("video_select", selected ? 1 : 0);
        values.put("video_size", size);
        values.put("video_start_time", startTime);
        values.put("video_volume", volume);
        values.put("video_time", time);
        values.put("video_scalingMode", scalingMode);
        return values;
    }

    /**
     * The cursor must already sit on a row. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, leaving the fields set before it already changed.
     */
    public void readFromCursor(Cursor cursor) {
        duration = cursor.getLong(cursor.getColumnIndexOrThrow("video_duration"));
        endTime = cursor.getLong(cursor.getColumnIndexOrThrow("video_end_time"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("video_name"));
        path = cursor.getString(cursor.getColumnIndexOrThrow("video_path"));
        // Only a stored value of exactly 1 counts as selected; 0 or any other number reads as
        // false.
        selected = cursor.getInt(cursor.getColumnIndexOrThrow("video_select")) == 1;
        size = cursor.getLong(cursor.getColumnIndexOrThrow("video_size"));
        startTime = cursor.getLong(cursor.getColumnIndexOrThrow("video_start_time"));
        volume = cursor.getInt(cursor.getColumnIndexOrThrow("video_volume"));
        time = cursor.getLong(cursor.getColumnIndexOrThrow("video_time"));
        scalingMode = cursor.getInt(cursor.getColumnIndexOrThrow("video_scalingMode"));
    }


    public VideoInfoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (name, path, size, startTime,
     * endTime, duration, selected, volume, time, scalingMode), so reordering either side corrupts
     * every later field.
     */
    protected VideoInfoBean(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        // Any non-zero byte reads as selected, matching the 1 written for true.
        selected = in.readByte() != 0;
        volume = in.readInt();
        time = in.readLong();
        scalingMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeInt(volume);
        dest.writeLong(time);
        dest.writeInt(scalingMode);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<VideoInfoBean> CREATOR = new Creator<VideoInfoBean>() {
        @Override
        public VideoInfoBean createFromParcel(Parcel in) {
            return new VideoInfoBean(in);
        }

        @Override
        public VideoInfoBean[] newArray(int size) {
            return new VideoInfoBean[size];
        }
    };

}
