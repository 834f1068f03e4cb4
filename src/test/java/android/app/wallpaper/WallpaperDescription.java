package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its fields and methods;
 * SDK 35's android-all lacks it, so WallpaperManager could not be loaded under SDK 35 without it.
 */
public final class WallpaperDescription {
}
