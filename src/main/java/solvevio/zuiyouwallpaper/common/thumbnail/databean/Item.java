/*
 * A media-store file's id, MIME type, path, size, duration, dimensions and date added, plus a
 * thumbnail path. It is built from a video cursor row or passed between components as a
 * Parcelable. fromCursor reads each column by name, and the parcel constructor reads the fields
 * back in the same order writeToParcel writes them.
 */
package solvevio.zuiyouwallpaper.common.thumbnail.databean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One media-store file.
 */
public class Item implements Parcelable {
    public long id;
    public String mimeType;
    public String path;
    public long size;
    public long duration;
    public int width;
    public int height;
    public long dateAdded;
    /**
     * No constructor or fromCursor sets it, so it stays null until assigned; it is still written
     * to and read from the parcel.
     */
    public String thumbnailPath;

    public Item(long id, String mimeType, String path, long size, long duration, int width, int height, long dateAdded) {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.dateAdded = dateAdded;
    }

    /**
     * Reads a row of the media store's video table.
     */
    public static Item fromCursor(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the eight columns is
        // absent, so the cursor's projection must include them all; VideoCursorLoader's null
        // projection does.
        return new Item(c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)),
                c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)),
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)),
                c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)),
                c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)),
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
    }

    public boolean isVideo() {
        // "video/mp4" passes and "image/jpeg" does not; a null type counts as not a video.
        return mimeType != null && mimeType.startsWith("video/");
    }

    protected Item(Parcel in) {
        // Java evaluates arguments left to right, so these reads run in the same order
        // writeToParcel writes the first eight fields.
        this(in.readLong(), in.readString(), in.readString(), in.readLong(), in.readLong(),
                in.readInt(), in.readInt(), in.readLong());
        // Read last because it is written last; reordering either side would shift every later
        // value.
        thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateAdded);
        dest.writeString(thumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static CREATOR field to rebuild an Item, or an array of them, from a
     * Parcel.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
