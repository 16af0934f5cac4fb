package solvevio.zuiyouwallpaper.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppLauncher {

    /**
     * Null when the package is not installed or has no launcher activity.
     */
    public static Intent getLaunchIntent(PackageManager pm, String packageName) {
        return pm.getLaunchIntentForPackage(packageName);
    }

    public static void launch(Context context, String packageName) {
        Intent intent = getLaunchIntent(context.getPackageManager(), packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
