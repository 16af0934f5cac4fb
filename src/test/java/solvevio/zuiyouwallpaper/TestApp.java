package solvevio.zuiyouwallpaper;

/**
 * Robolectric's stand-in for the phone around App: it gives the native library folder a phone
 * always sets, and keeps crash reporting from ending the JVM on a background thread's exception.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
