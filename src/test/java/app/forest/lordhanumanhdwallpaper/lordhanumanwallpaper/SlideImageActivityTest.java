/*
 * Drives SlideImageActivity under Robolectric against the server that TestSupport.startServer()
 * brings up before each test. Every test enters the slideshow as a user would: it taps a tile of
 * the Latest grid in MainActivity and takes the activity that the tap started. It then acts on the
 * slideshow's buttons, menu, pager or image. It checks the outcome through toasts, the favourites
 * table, started intents, files under external storage, or the photo zoom scale. All tests read
 * AppConfig.categories, which the tapped grid position indexes; one test replaces its first entry
 * in place.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.TestSupport;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.Category;

@RunWith(RobolectricTestRunner.class)
public class SlideImageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the slideshow from a tap on the Latest grid's tile at the position. */
    private static SlideImageActivity openFromGrid(int position) throws Exception {
        MainActivity main = TestSupport.openMain();
        RecyclerView grid = (RecyclerView) TestSupport.page(main, 0).getView().findViewById(R.id.recyclerView_latest);
        // The grid may not have a holder for this position yet when MainActivity opens, so the
        // test polls; clicking too early would throw a NullPointerException on the null holder.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item).performClick();
        return TestSupport.startedActivity(main, SlideImageActivity.class);
    }

    /**
     * Assumes the favourite star is item 0 of the toolbar menu; Robolectric's shadow reports the
     * drawable resource the icon came from, so the asserts compare resource ids rather than
     * pixels.
     */
    private static int starIcon(SlideImageActivity slideshow) {
        MenuItem star = ((Toolbar) slideshow.findViewById(R.id.toolbar)).getMenu().getItem(0);
        return shadowOf(star.getIcon()).getCreatedFromResId();
    }

    /**
     * The expected save path is the app folder on external storage plus the URL's last segment:
     * ".../images/wallpaper_7.png" gives "wallpaper_7.png". A URL with no slash gives the whole
     * URL, since -1 + 1 is 0.
     */
    private static File savedFile(String url) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/",
                url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void pagesFromTheTappedWallpaperAndTheStarFollowsTheFavourite() throws Exception {
        SlideImageActivity slideshow = openFromGrid(2);
        ViewPager pager = (ViewPager) slideshow.findViewById(R.id.image_slider);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(40, pager.getAdapter().getCount());
        // ViewPager's default offscreen limit of 1 keeps the current page and one neighbour on
        // each side attached, so opening at 2 means pages 1, 2 and 3. The wait ends only when
        // there are exactly three of them and none still shows its loading view.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.findViewById(R.id.loading).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return pager.getChildCount() == 3;
        });
        // Nothing is a favourite yet, so the outline icon is expected.
        assertEquals(R.drawable.ic_star_outline, starIcon(slideshow));

        shadowOf(slideshow).clickMenuItem(R.id.menu_fav);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_white, starIcon(slideshow));
        // The favourite is looked up by the id of the wallpaper at the tapped position; exactly
        // one row shows that a single click inserts once.
        String id = AppConfig.categories.get(2).getId();
        assertEquals(1, new WallpaperDatabase(slideshow).findFavourite(id, "fav").size());

        // Paging away and back checks that the icon follows the page shown, not the last click.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.ic_star_outline, starIcon(slideshow));
        pager.setCurrentItem(2);
        assertEquals(R.drawable.ic_star_white, starIcon(slideshow));

        // A second click on the same page removes the favourite, and the row count must fall back
        // to 0.
        shadowOf(slideshow).clickMenuItem(R.id.menu_fav);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline, starIcon(slideshow));
        assertEquals(0, new WallpaperDatabase(slideshow).findFavourite(id, "fav").size());

        slideshow.findViewById(R.id.crop).performClick();
        Intent crop = shadowOf(slideshow).getNextStartedActivity();
        assertEquals(SetAsWallpaperActivity.class.getName(), crop.getComponent().getClassName());
        // The -1 default makes a missing POSITION_ID extra fail here instead of passing silently.
        assertEquals(2, crop.getIntExtra("POSITION_ID", -1));
    }

    @Test
    public void saveWritesTheServersImageOnceThenSaysItExists() throws Exception {
        SlideImageActivity slideshow = openFromGrid(0);
        String url = AppConfig.categories.get(0).getImageUrl();
        File file = savedFile(url);

        slideshow.findViewById(R.id.save).performClick();
        // The save finishes asynchronously, so the test polls for its toast instead of asserting
        // at once.
        TestSupport.waitFor(() -> "Image Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        byte[] served;
        // The image is fetched again straight from the server, so the comparison covers every byte
        // of the written file.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));

        // Saving the same wallpaper a second time must report that it exists rather than write
        // again.
        slideshow.findViewById(R.id.save).performClick();
        TestSupport.waitFor(() -> "Image already exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSaveThatBreaksOffSaysSoAndLeavesNoFile() throws Exception {
        SlideImageActivity slideshow = openFromGrid(0);
        // Port 0 picks a free port; the backlog is 2 and the socket listens on loopback only.
        try (ServerSocket socket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(10000);
            String url = "http://localhost:" + socket.getLocalPort() + "/images/broken.png";
            Category first = AppConfig.categories.get(0);
            // The slideshow is already open, so this swap takes effect only if the save reads the
            // URL from AppConfig.categories at click time.
            AppConfig.categories.set(0, new Category(first.getId(), first.getCid(), url, first.getIconUrl(),
                    first.getCategoryName(), first.getSlug()));
            // Each connection gets a fifth of the image it announces, then is reset.
            Thread server = new Thread(() -> {
                try {
                    // The thread serves at most two connections; after 10 s with no client, accept
                    // times out and the catch ends the thread.
                    for (int i = 0; i < 2; i++) {
                        Socket client = socket.accept();
                        // Reads the request once, at most 8192 bytes, before answering.
                        client.getInputStream().read(new byte[8192]);
                        OutputStream out = client.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.write(new byte[1000]);
                        out.flush();
                        // Gives the client time to take in the 1000 bytes before the connection
                        // drops.
                        Thread.sleep(300);
                        // A linger of 0 makes close() send a TCP reset instead of a normal end of
                        // stream, so the read fails instead of ending short.
                        client.setSoLinger(true, 0);
                        client.close();
                    }
                } catch (Exception ignored) {
                    // The test ends the socket.
                }
            });
            server.start();

            slideshow.findViewById(R.id.save).performClick();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
            // A leftover partial file of 1000 bytes would make this fail.
            assertFalse(savedFile(url).exists());
        }
    }

    @Test
    public void setAndShareOfferTheDownloadedImage() throws Exception {
        SlideImageActivity slideshow = openFromGrid(1);
        File file = savedFile(AppConfig.categories.get(1).getImageUrl());

        slideshow.findViewById(R.id.set).performClick();
        // The chooser is polled on the application's shadow, since it appears only once the image
        // is ready.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set As", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The file has to exist after Set As alone, so Set As downloads the image before it offers
        // it.
        assertTrue(file.exists());

        shadowOf(slideshow).clickMenuItem(R.id.menu_share);
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share must hand over the same file that Set As wrote.
        assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * Sends two taps at the view's centre. Each tap lasts 50 ms and the second starts 100 ms after
     * the first ends, within Android's default 300 ms double-tap timeout. The second pair gets its
     * own down time. With at = 1000, events come at 1000, 1050, 1150 and 1200, with down times
     * 1000, 1000, 1150 and 1150.
     */
    private static void doubleTap(View view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {0, 50, 150, 200};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(at + (i < 2 ? 0 : 150), at + times[i], actions[i], x, y, 0));
        }
    }

    @Test
    public void doubleTapsStepTheZoomFromMinimumToMediumToMaximumAndBack() throws Exception {
        SlideImageActivity slideshow = openFromGrid(0);
        // The attacher only scales once the image has a drawable, so the test waits for it.
        TestSupport.waitFor(() -> slideshow.imageView.getDrawable() != null);
        assertEquals(1.0f, slideshow.photoAttacher.getScale(), 0.001f);

        // Pairs are sent a second apart so that one double tap is not read as continuing the last
        // one.
        long now = SystemClock.uptimeMillis();
        doubleTap(slideshow.imageView, now);
        assertEquals(slideshow.photoAttacher.getMediumScale(), slideshow.photoAttacher.getScale(), 0.001f);
        doubleTap(slideshow.imageView, now + 1000);
        // The scale cycles from minimum to medium to maximum, and the third double tap wraps back
        // to minimum.
        assertEquals(slideshow.photoAttacher.getMaximumScale(), slideshow.photoAttacher.getScale(), 0.001f);
        doubleTap(slideshow.imageView, now + 2000);
        assertEquals(slideshow.photoAttacher.getMinimumScale(), slideshow.photoAttacher.getScale(), 0.001f);
    }
}
