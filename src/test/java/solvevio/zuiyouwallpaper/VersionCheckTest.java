/*
 * Checks MainActivity's update dialog against a local UpdateServer. serve writes a one-line
 * releases file and starts the server on the port of the app's update_server_url. start destroys
 * any running activity, clears MainActivity's static versionChecking flag, builds a new activity,
 * calls Host.join for version-check and returns the alert view, or null. The tests cover offering,
 * downloading and installing a release, cancelling it, and the cases that show no dialog.
 */
package solvevio.zuiyouwallpaper;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import solvevio.zuiyouwallpaper.ui.MainActivity;
import updateserver.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Application app;
    private File releases;
    private HttpServer server;
    private ActivityController<MainActivity> running;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        releases = new File(app.getCacheDir(), "releases.txt");
        // Lies beside releases.txt, so the server's /files/new.apk answers with these bytes, which
        // the download test reads back.
        Files.write(new File(app.getCacheDir(), "new.apk").toPath(), "apk 2.0".getBytes());
    }

    @After
    public void tearDown() {
        // Tests that never call serve leave server null; stopping it frees the port for the next
        // test.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String version) throws Exception {
        // Fields are package, version, APK name and description, e.g. the app's package, 2.0,
        // new.apk, faster.
        Files.write(releases.toPath(), (app.getPackageName() + "\t" + version + "\tnew.apk\tfaster\n").getBytes());
        server = UpdateServer.start(releases, Uri.parse(app.getString(R.string.update_server_url)).getPort());
    }

    /**
     * A new start of the app's process, as far as the check goes; the shown dialog, or null.
     */
    private View start() {
        if (running != null) {
            running.pause().stop().destroy();
        }
        // The flag is static and would otherwise survive from the previous start in this JVM.
        ReflectionHelpers.setStaticField(MainActivity.class, "versionChecking", false);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        Host.join("version-check");
        return running.get().findViewById(R.id.view_alert_dlg);
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndThenInstalled() throws Exception {
        serve("2.0");
        View dialog = start();
        assertEquals("新版本2.0", text(dialog, R.id.title));
        assertEquals("faster", text(dialog, R.id.textMessage));
        assertEquals("下载", text(dialog, R.id.bnConfirm));
        dialog.findViewById(R.id.bnConfirm).performClick();
        // Where the download is expected: the app's external Downloads folder, in a file named
        // after the package.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getPackageName() + ".apk");
        Host.join("apk-download");
        assertEquals("apk 2.0", new String(Files.readAllBytes(apk.toPath())));

        // Same server, same version: with the APK now on disk, the title changes and confirm
        // starts an installer instead of a download.
        dialog = start();
        assertEquals("新版本2.0已下载", text(dialog, R.id.title));
        dialog.findViewById(R.id.bnConfirm).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void cancelKeepsTheDialogAwayForThatVersion() throws Exception {
        serve("2.0");
        start().findViewById(R.id.bnCancel).performClick();
        // The cancelled version is still being served, yet a new start shows no dialog.
        assertNull(start());
    }

    @Test
    public void theSameVersionOrNoServerShowsNoDialog() throws Exception {
        // No server is running here; serving 1.0 afterwards must also show no dialog.
        assertNull(start());
        serve("1.0");
        assertNull(start());
    }
}
