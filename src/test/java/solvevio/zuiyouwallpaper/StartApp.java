/*
 * Runs the app under Robolectric and prints its screen as an indented tree of views. An empty
 * video property takes the launcher intent. A file path becomes an explicit ACTION_VIEW intent,
 * typed video/mp4, for the activity in this package that resolves it, once the file's media info
 * is registered with ShadowMediaPlayer. The activity goes through setup(), its decor view is
 * passed to Host.surfacesCreated, Host.join is called for version-check, and only then does print
 * walk the tree.
 */
package solvevio.zuiyouwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The start: Robolectric hosts the app as a phone would. Without -Dvideo it opens the launcher's
 * activity; with -Dvideo=FILE it hands that file over as another app's view intent. It prints the
 * visible views of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String video = System.getProperty("video", "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (video.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            File file = new File(video).getAbsoluteFile();
            // Robolectric's fake MediaPlayer accepts only data sources registered beforehand; this
            // one lasts 10000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4").setPackage(pkg);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // An explicit class name lets the activity class be loaded below; if nothing in the
            // package handles the intent, info is null and this line throws.
            intent.setClassName(pkg, info.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        Host.surfacesCreated(root);
        Host.join("version-check");
        System.out.println("Screen of " + type.getSimpleName() + ":");
        print(root, "");
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, get a name; views
        // without an id (-1) or with framework ids print none.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text is not printed, but its shown children still are, one
        // level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
