package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class; SDK 35 lacks it, so WallpaperManager
 * could not load in tests without this empty one.
 */
public final class WallpaperDescription {
}
