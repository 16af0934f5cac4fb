/*
 * Downloads an APK into the app's external downloads folder on a background thread and records in
 * preferences which version each finished file holds. It can also start the system installer for a
 * file. download streams into a ".part" file, renames it onto the target and only then stores the
 * version under "apk_version_" plus the file name. isDownloaded needs both the file and a matching
 * stored version.
 */
package solvevio.zuiyouwallpaper.core.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads APKs into the app's download folder and remembers each file's version.
 */
public class ApkDownloader {

    public interface Listener {
        void onComplete(File file);
    }

    private static File fileOf(String file) {
        return new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file);
    }

    /**
     * True only when that file is there and was completed at that version.
     */
    public static boolean isDownloaded(String file, String version) {
        // version must not be null; a file with no stored version, or a different one, counts as
        // not downloaded.
        return fileOf(file).exists()
                && version.equals(PrefsHelper.getPreferences().getString("apk_version_" + file, null));
    }

    public static void install(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileOf(file)), "application/vnd.android.package-archive");
        // Needed because the installer is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    /**
     * Off the main thread; the version is recorded once the whole file is written.
     */
    public static void download(final String url, final String file, final String version, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = fileOf(file);
                File part = new File(target.getPath() + ".part");
                // The stored version is removed before any bytes arrive, so an interrupted
                // download cannot leave an older file paired with a matching version.
                PrefsHelper.getPreferences().edit().remove("apk_version_" + file).commit();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed transfer removes the partial file and returns without telling the
                    // listener.
                    part.delete();
                    return;
                }
                // The target is replaced only by a fully written file; if the rename fails, no
                // version is stored and the listener is not called.
                if (part.renameTo(target)) {
                    PrefsHelper.getPreferences().edit().putString("apk_version_" + file, version).commit();
                    if (listener != null) {
                        // Called on the download thread, not the main thread.
                        listener.onComplete(target);
                    }
                }
            }
        }, "apk-download").start();
    }
}
