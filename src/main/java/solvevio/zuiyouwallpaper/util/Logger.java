/*
 * Writes info lines to the Android log under a static tag, "wallpaper" until setTag replaces it.
 */
package solvevio.zuiyouwallpaper.util;

import android.util.Log;

public class Logger {
    private static String tag = "wallpaper";

    /**
     * Set once by LogInitializer.
     */
    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void info(String message) {
        Log.i(tag, message);
    }
}
