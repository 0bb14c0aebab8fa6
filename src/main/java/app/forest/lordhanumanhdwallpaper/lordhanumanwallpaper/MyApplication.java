/*
 * Keeps the running Application in a static field set in onCreate, so getInstance() returns null
 * until then, and initializes Fresco once per process.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Stores the listener in ConnectivityChecker's static field, so the latest call replaces any
     * earlier listener for the whole process.
     */
    public void setImageConfig(ConnectivityChecker.ConnectivityListener connectivityListener) {
        ConnectivityChecker.connectivityListener = connectivityListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //para imagen
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
    }

}
