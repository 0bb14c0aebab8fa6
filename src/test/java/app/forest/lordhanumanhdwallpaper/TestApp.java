/*
 * Runs the app's own application class after giving it an existing folder as its native library
 * directory.
 */
package app.forest.lordhanumanhdwallpaper;

import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MyApplication;

/**
 * The host's part of starting the app under Robolectric: a device gives every application a
 * native library folder, which Fresco's loader reads; Robolectric gives none. The app's own
 * onCreate then runs unchanged.
 */
public class TestApp extends MyApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate, because the app's start-up reads it.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
