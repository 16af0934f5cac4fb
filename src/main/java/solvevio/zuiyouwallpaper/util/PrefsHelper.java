/*
 * Returns the app's private SharedPreferences file named wallpaper_prefs, got through
 * App.getInstance() so callers pass no Context.
 */
package solvevio.zuiyouwallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

import solvevio.zuiyouwallpaper.App;

public class PrefsHelper {

    public static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE);
    }
}
