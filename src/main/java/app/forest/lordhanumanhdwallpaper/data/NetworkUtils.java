/*
 * Network helpers: a blocking HTTP GET that turns every failure into null, a connectivity check,
 * and the display width. downloadText can block for up to its connect and read timeouts, and
 * Android throws on network access from the main thread, so it must run on a background thread.
 */
package app.forest.lordhanumanhdwallpaper.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state, feed downloads and the screen size.
 */
public class NetworkUtils {

    private Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /**
     * Width in pixels from the current display metrics, so it changes with orientation.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** True when there is an active network that reports itself connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes first.
        return info != null && info.isConnected();
    }

    /**
     * Returns the body of a GET request as UTF-8 text, or null when the request fails or the
     * server does not answer 200.
     */
    public static String downloadText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 15 s between reads, so a stalled server yields null
            // instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request. Any other status, such as 404 or 500, yields null
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            // All the bytes are gathered before decoding, so a multi-byte character split across
            // two reads still decodes correctly.
            return output.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
