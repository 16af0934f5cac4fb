package solvevio.zuiyouwallpaper.util;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperFileUtil {

    /**
     * The app's own copy of the wallpaper video.
     */
    public static String getVideoPath(Context context) {
        return new File(context.getFilesDir(), "wallpaper_video.mp4").getAbsolutePath();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * Copies from the descriptor's current position; false on a read or write failure. The
     * descriptor stays open for its owner to close.
     */
    public static boolean copy(FileDescriptor fd, String path) {
        InputStream in = new FileInputStream(fd);
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void closeQuietly(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
