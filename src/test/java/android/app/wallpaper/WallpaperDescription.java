/*
 * Supplies the class and the one member that Robolectric's wallpaper shadow calls; getCropHints
 * answers with an empty map, so there are no crop hints.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Host-side stand-in, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this
 * Android 16 class, which the SDK 35 android-all jar lacks, so WallpaperManager cannot load
 * without it. Only the member the shadow calls.
 */
public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<Rect>();
    }
}
