package solvevio.zuiyouwallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

import solvevio.zuiyouwallpaper.App;

public class PrefsHelper {

    public static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("zuiyou_wallpaper", Context.MODE_PRIVATE);
    }
}
