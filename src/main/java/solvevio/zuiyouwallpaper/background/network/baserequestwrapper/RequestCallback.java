package solvevio.zuiyouwallpaper.background.network.baserequestwrapper;

/**
 * Runs on the main thread; code 1 means success, and result is null otherwise.
 */
public interface RequestCallback<T> {
    void onResponse(int code, String message, T result);
}
