/*
 * Reads this app's package name, and its version name from the package manager.
 */
package solvevio.zuiyouwallpaper.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the package manager does not know this app.
     */
    public static String getVersionName(Context context) {
        try {
            // The manifest's versionName; this can be null when the manifest declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
