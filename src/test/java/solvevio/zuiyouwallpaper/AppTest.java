/*
 * Checks under Robolectric that App's device id is non-empty, stable across calls and unchanged
 * after its cached copy is lost, and that the channel is me when the package carries none.
 */
package solvevio.zuiyouwallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theDeviceIdIsMadeOnceAndKeptAfterARestart() {
        App app = (App) RuntimeEnvironment.getApplication();
        String id = app.getAppDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, app.getAppDeviceId());
        // Clearing the cached deviceId field mimics a restart. The third call must bring back the
        // same id from wherever App kept it, not make a new one.
        ReflectionHelpers.setField(app, "deviceId", null);
        assertEquals(id, app.getAppDeviceId());
    }

    @Test
    public void withoutAChannelInTheApkTheChannelIsMe() {
        assertEquals("me", ((App) RuntimeEnvironment.getApplication()).getChannel());
    }
}
