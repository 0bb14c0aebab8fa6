/*
 * Helpers every test here calls to drive the app as a user would. startServer, serve, serveCatalog
 * and stopServer share one static WallpaperServer on the port taken from AppConfig.serverUrl, so a
 * catalog swap must stop the old server first. waitFor polls in real time while idling the main
 * looper, so it can see work done on other threads; wait only advances the looper's clock so that
 * delayed posts run. openMain, page and startedActivity walk the screens a user reaches, and each
 * one consumes the intent it starts from.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SplashActivity;
import server.WallpaperServer;

/** What the tests share: the stand-in server, waiting on the main looper, taps and pages. */
public final class TestSupport {

    /**
     * Null until a start succeeds and again after stopServer; startServer relies on it to start at
     * most once.
     */
    private static WallpaperServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server where AppConfig points, once. */
    public static void startServer() throws IOException {
        if (server != null) {
            return;
        }
        // If the port is already taken, server stays null, so a later call tries again.
        try {
            serve(new File("stubs/wallpaper-server"));
        } catch (BindException alreadyRunning) {
            // Another sandbox of this run already serves there.
        }
    }

    /** Serves this data folder where AppConfig points, until stopServer. */
    public static void serve(File dataDir) throws IOException {
        // Only the port of AppConfig.serverUrl is used, for example 8080 from a URL ending in
        // ":8080/".
        server = WallpaperServer.start(URI.create(AppConfig.serverUrl).getPort(), dataDir);
    }

    /**
     * Serves, until the test puts the full catalog back, a catalog of these rows ("id, cid,
     * category, views" joined by tabs) whose images are copies of the stand-in's own.
     */
    public static void serveCatalog(String... rows) throws IOException {
        File data = Files.createTempDirectory("catalog").toFile();
        File images = new File(data, "images");
        images.mkdir();
        StringBuilder catalog = new StringBuilder("id\tcid\tcategory_name\ttotal_views\timage\n");
        for (int i = 0; i < rows.length; i++) {
            // Images cycle through w001.png to w055.png: row 0 gets w001.png, row 54 gets w055.png
            // and row 55 gets w001.png again.
            String image = String.format("w%03d.png", i % 55 + 1);
            // Each row gets its image as the fifth column, matching the header's last field.
            catalog.append(rows[i]).append('\t').append(image).append('\n');
            Files.copy(new File("stubs/wallpaper-server/images", image).toPath(), new File(images, image).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(data, "catalog.tsv").toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        // The old server must release the shared port before the new one binds it.
        stopServer();
        serve(data);
    }

    public static void stopServer() {
        // Throws if no server is held, so each stopServer needs a successful start before it.
        server.stop();
        server = null;
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline; connected gives a Wi-Fi network
        // in the CONNECTED state.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round idles the looper first, so callbacks posted by background work run before
            // the check; waitFor(() -> true) therefore just drains the looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A real sleep lets other threads make progress; the 10-second limit is wall-clock
            // time, not looper time.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the clock of the main looper run on, as a user waits. */
    public static void wait(Duration duration) {
        // Runs every task due within the duration, in order, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A finger down and up at the middle of the view, delivered through its window. */
    public static void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre in window coordinates: a 100x50 view at (0, 200) is tapped at (50, 225).
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Dispatched at the root so the touch passes through every parent, as a real one would;
        // the up event 50 ms later stays well below the long-press timeout.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view runs its click through a post after ACTION_UP, so the looper must idle before the
        // caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen as a user reaches it: SplashActivity, its 5 s, then MainActivity. */
    public static MainActivity openMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of looper time are what the splash waits before starting MainActivity; the
        // server has to be started separately.
        wait(Duration.ofSeconds(5));
        return startedActivity(splash, MainActivity.class);
    }

    /** Shows the page and returns its fragment, as the pager made it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Switches without a smooth scroll; the idle then lets the pager create that page's
        // fragment.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the tag FragmentPagerAdapter gives its pages. The cast is unchecked, and the lookup
        // yields null if no fragment has that tag.
        return (T) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The activity that the app started last, built and shown. */
    public static <T extends android.app.Activity> T startedActivity(android.app.Activity from, Class<T> type) {
        // Reading the intent removes it from the shadow's queue, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
