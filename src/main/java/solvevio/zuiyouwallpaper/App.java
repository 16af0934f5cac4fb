/*
 * Sets up the process-wide Application and serves app-wide values. onCreate records the first App
 * object as the static instance, then initializes image loading, app helpers, logging, crash
 * reporting and analytics in that order. The shared store, the channel and the device id are each
 * built on first request and cached in a field. The device id is also written to preferences, so
 * later processes reuse it instead of creating a new one.
 */
package solvevio.zuiyouwallpaper;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.crashreport.CrashReport;

import solvevio.zuiyouwallpaper.media.log.LogInitializer;
import solvevio.zuiyouwallpaper.util.AppInitializer;
import solvevio.zuiyouwallpaper.util.Analytics;
import solvevio.zuiyouwallpaper.util.PrefsHelper;
import solvevio.zuiyouwallpaper.common.store.CommonStore;
import solvevio.zuiyouwallpaper.common.device.DeviceIdHelper;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 双重校验锁
        if (instance == null) {
            // The null check is repeated inside the lock, so only the first App object to get here
            // becomes the instance and a later one never replaces it.
            synchronized (App.class) {
                if (instance == null) {
                    instance = this;
                }
            }
        }

        Fresco.initialize(this);

        AppInitializer.init(this);
        LogInitializer.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Calling getChannel here resolves and caches the channel during startup, so analytics
        // gets "me" whenever no channel can be read.
        Analytics.initAnalytics(this, getChannel());

    }

    private           String      channel;
    private static    CommonStore store;
    private           String      deviceId;

    /**
     * Creates the store on the first call and returns that same object on every later call.
     */
    public static CommonStore getStore() {
        if (store == null) {
            store = new CommonStore();
        }
        return store;
    }

    /**
     * Reads the channel packed into the installed package once; if the reader throws or finds
     * nothing, the channel becomes "me" and is cached like a real value.
     */
    public String getChannel() {
        if (channel != null) {
            return channel;
        }

        try {
            channel = WalleChannelReader.getChannel(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if (channel == null) {
            channel = "me";
        }

        Log.i(TAG, channel);
        return channel;
    }

    /**
     * Lookup order: in-memory value, then the persisted "updated_device_id", else a newly created
     * id. An empty stored value counts as missing and is replaced. Not named getDeviceId: since
     * API 34 Context has an int getDeviceId().
     */
    public String getAppDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        SharedPreferences prefs = PrefsHelper.getPreferences();

        String updatedDid = prefs.getString("updated_device_id", null);

        if (!TextUtils.isEmpty(updatedDid)) {
            deviceId = updatedDid;
            return deviceId;
        }

        // Reached only when neither memory nor preferences hold a non-empty id; apply() writes the
        // new id in the background and the field caches it for this process.
        String sdid = DeviceIdHelper.create(this);
        prefs.edit()
                .putString("updated_device_id", sdid)
                .apply();
        deviceId = sdid;
        return deviceId;
    }

}
