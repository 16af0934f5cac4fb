/*
 * Asks the update server for a package's newest release on a background thread and delivers the
 * answer to a RequestCallback on the main thread. checkUpdate builds the query URL from a
 * PackageRequest on the calling thread. It then starts a "version-check" thread that fetches the
 * URL with get, parses the JSON envelope of code, message and data into a PluginInfo, and posts
 * the outcome through a main-looper Handler. Each call starts its own thread, and calls share
 * nothing but the singleton.
 */
package solvevio.zuiyouwallpaper.background.network.plugin.api.version;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import solvevio.zuiyouwallpaper.App;
import solvevio.zuiyouwallpaper.R;
import solvevio.zuiyouwallpaper.background.network.baserequestwrapper.RequestCallback;
import solvevio.zuiyouwallpaper.background.network.plugin.request.PackageRequest;
import solvevio.zuiyouwallpaper.background.network.plugin.response.PluginInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (R.string.update_server_url) for a package's newest release.
 */
public class VersionChecker {
    /**
     * Created eagerly when the class loads; the instance holds no state, so one is shared by all
     * callers.
     */
    private static final VersionChecker instance = new VersionChecker();

    public static VersionChecker getInstance() {
        return instance;
    }

    /**
     * Requests off the main thread; a failure reaches the callback as code -1.
     */
    public void checkUpdate(final PackageRequest request, final RequestCallback<PluginInfo> callback) {
        // Bound to the main looper rather than the caller's, so checkUpdate can be called from any
        // thread and the callback still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Produces "<server>/version?packageName=a.b&versionName=1.0&type=apk" for a request of
        // ("a.b", "1.0", "apk"); appendQueryParameter percent-encodes each value.
        final String url = Uri.parse(App.getInstance().getString(R.string.update_server_url)).buildUpon()
                .appendPath("version")
                .appendQueryParameter("packageName", request.packageName)
                .appendQueryParameter("versionName", request.versionName)
                .appendQueryParameter("type", request.type)
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so that an exception before the server's code is read, such as a
                // timeout or unparsable body, reaches the callback as -1.
                int code = -1;
                String message;
                PluginInfo info = null;
                try {
                    JSONObject answer = new JSONObject(get(url));
                    code = answer.getInt("code");
                    message = answer.optString("message");
                    JSONObject data = answer.optJSONObject("data");
                    // A result is built only when the server reports 1 and sends a data object.
                    if (code == 1 && data != null) {
                        info = new PluginInfo();
                        info.packageName = data.getString("packageName");
                        info.version = data.getString("version");
                        info.url = data.getString("url");
                        // packageName, version and url use getString, which throws when a key is
                        // missing, and the exception's text becomes the message; only description
                        // may be absent.
                        info.description = data.optString("description");
                    } else if (code == 1) {
                        // A success answer without a data object is reported as -1, so the
                        // callback does not get code 1 with a null result in this case.
                        code = -1;
                    }
                } catch (Exception e) {
                    message = e.toString();
                }
                // Copies into final locals because the posted Runnable can only capture
                // effectively final values.
                final int c = code;
                final String m = message;
                final PluginInfo result = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(c, m, result);
                    }
                });
            }
        }, "version-check").start();
    }

    /**
     * Blocking GET that returns the whole body as text. An HTTP error status makes getInputStream
     * throw, which checkUpdate turns into code -1.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Limits both connecting and each read to 5 seconds, so a stalled server ends the thread
        // with an exception instead of hanging it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The body is decoded only after all chunks are collected, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // Runs after the try-with-resources has closed the stream, on success and failure
            // alike.
            connection.disconnect();
        }
    }
}
