/*
 * Holds one process-wide listener in a static field; its interface declares no methods.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

/**
 * Holds the app-wide connectivity listener that MyApplication.setImageConfig sets.
 */
public class ConnectivityChecker {

    public static ConnectivityListener connectivityListener;

    public interface ConnectivityListener {
    }
}
