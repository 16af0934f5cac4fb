/*
 * Keeps a static reference to the most recently resumed activity, set by lifecycle callbacks that
 * init registers on the Application, and converts dp to pixels. getTopActivity returns that
 * activity while it is not finishing, and otherwise its argument.
 */
package solvevio.zuiyouwallpaper.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Tracks the resumed activity, so dialogs land on the window the user sees.
 */
public class AppInitializer {
    /**
     * Pausing or stopping does not clear it; it is cleared only when that same activity is
     * destroyed.
     */
    private static Activity topActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check stops an older activity's destruction from clearing a newer
                // one.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    /**
     * The resumed activity, else the one given.
     */
    public static Activity getTopActivity(Activity activity) {
        return topActivity != null && !topActivity.isFinishing() ? topActivity : activity;
    }

    public static int dpToPx(float dp) {
        // Uses the system display density: at 3.0, 16 dp gives 48 px; at 1.5, 3 dp gives 4.5,
        // which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
