/*
 * Sends named analytics events through MobclickAgent once initAnalytics has stored the application
 * context and started the agent with a channel.
 */
package solvevio.zuiyouwallpaper.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng events of the app.
 */
public class Analytics {
    /**
     * Holds the application context, so this static field does not keep an activity alive.
     */
    private static Context context;

    public static void initAnalytics(Context context, String channel) {
        Analytics.context = context.getApplicationContext();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(Analytics.context, "YOUR_UMENG_APP_KEY", channel));
    }

    private static void event(String id) {
        // Events sent before initAnalytics are dropped silently.
        if (context != null) {
            MobclickAgent.onEvent(context, id);
        }
    }

    public static void logSetting() {
        event("wallpaper_setting");
    }

    public static void logSettingSuccess() {
        event("wallpaper_setting_success");
    }

    public static void localVideoEvent() {
        event("local_video");
    }

    public static void logTopicClick() {
        event("topic_click");
    }

    public static void downloadEvent() {
        event("download");
    }
}
