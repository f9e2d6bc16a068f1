/*
 * Stands in for the host's android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's
 * WallpaperManager shadow names and SDK 35 lacks.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
