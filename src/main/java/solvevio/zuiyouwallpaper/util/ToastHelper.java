/*
 * Shows the given text as a short toast on App.getInstance(), so callers need no Context.
 */
package solvevio.zuiyouwallpaper.util;

import android.widget.Toast;

import solvevio.zuiyouwallpaper.App;

public class ToastHelper {

    public static void showToast(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
