package solvevio.zuiyouwallpaper;

/**
 * Robolectric's stand-in for the phone around App: it gives the native library folder a phone
 * always sets, keeps crash reporting from ending the JVM on a background thread's exception, and
 * starts each test as a new process, whose App has no instance yet.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        org.robolectric.util.ReflectionHelpers.setStaticField(App.class, "instance", null);
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
