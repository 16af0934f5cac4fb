package solvevio.zuiyouwallpaper.common.store;

/**
 * Process-wide store handed out by App.getStore(); it holds nothing yet.
 */
public class CommonStore {
}
