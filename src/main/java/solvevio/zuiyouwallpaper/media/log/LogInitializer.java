/*
 * Sets Logger's tag to the app's package name, so later log lines carry it.
 */
package solvevio.zuiyouwallpaper.media.log;

import android.content.Context;

import solvevio.zuiyouwallpaper.util.Logger;

public class LogInitializer {

    /**
     * Logs under the package name.
     */
    public static void init(Context context) {
        Logger.setTag(context.getPackageName());
    }
}
