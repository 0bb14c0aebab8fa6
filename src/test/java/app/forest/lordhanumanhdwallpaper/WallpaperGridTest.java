/*
 * Drives the wallpaper lists on the Latest, Popular and Shuffle pages and on the category screen
 * against WallpaperServer. Each list shows 40 wallpapers and a footer row, so an item count of 41
 * means a first page and 56 means the whole 55-wallpaper feed. Paging starts when the footer
 * scrolls into view, and the tests expect the next page only after two seconds of looper time.
 * Tests that swap or stop the server restore it in finally, so later tests find it running.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SlideImageActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGridTest {

    @Before
    public void setUp() throws Exception {
        // The server starts at most once, so later tests reuse the same one.
        TestSupport.startServer();
    }

    private static RecyclerView grid(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_latest);
    }

    private static int count(RecyclerView grid) {
        // Zero before the fragment sets an adapter, so waits can poll from the very start.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Loads the page's first 40, checks them against the feed, then pages to the feed's end. */
    private static void checkGrid(int page, String url, String tag) throws Exception {
        MainActivity main = TestSupport.openMain();
        Fragment fragment = TestSupport.page(main, page);
        final RecyclerView grid = grid(fragment);
        // 41 means 40 wallpapers plus the footer, and the progress wheel must be hidden by then.
        TestSupport.waitFor(() -> count(grid) == 41);
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.progressBar1).getVisibility());

        // Downloads the same feed the page used, to compare its first row and its length with the
        // grid.
        JSONArray feed = new JSONObject(NetworkUtils.downloadText(url)).getJSONArray("HD_WALLPAPER");
        TextView views = (TextView) grid.getChildAt(0).findViewById(R.id.textView_totviews);
        if (!tag.equals("shuffl")) {
            assertEquals(feed.getJSONObject(0).getString("total_views"), views.getText().toString());
        }
        // The page's first 40 rows are stored in the database under the page's tag.
        assertEquals(40, new WallpaperDatabase(main).getWallpapers(tag).size());

        grid.scrollToPosition(40);
        TestSupport.waitFor(() -> true);
        // 1900 ms after the footer shows, the next page must not have arrived yet; the following
        // 100 ms reach the two seconds.
        TestSupport.wait(Duration.ofMillis(1900));
        assertEquals(41, count(grid));
        TestSupport.wait(Duration.ofMillis(100));
        // The whole feed plus the footer, so 55 wallpapers give 56 items.
        TestSupport.waitFor(() -> count(grid) == feed.length() + 1);

        footerHidesAtTheEnd(grid, feed.length());

        // Tapping the first tile opens SlideImageActivity at that tile's adapter position, and
        // AppConfig.categories must then hold every loaded wallpaper.
        grid.getChildAt(0).findViewById(R.id.item).performClick();
        Intent slideshow = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideImageActivity.class.getName(), slideshow.getComponent().getClassName());
        int position = grid.getChildAdapterPosition(grid.getChildAt(0));
        assertEquals(position, slideshow.getIntExtra("POSITION_ID", -1));
        assertEquals(feed.length(), AppConfig.categories.size());
    }

    /** Scrolls to the footer after the grid's last wallpaper and waits for its wheel to hide. */
    private static void footerHidesAtTheEnd(RecyclerView grid, int wallpapers) throws Exception {
        grid.scrollToPosition(wallpapers);
        // The footer is the item right after the last wallpaper, at an adapter position equal to
        // the wallpaper count; its holder exists only once it is bound on screen.
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(wallpapers) != null);
        ProgressBar footer = (ProgressBar) grid.findViewHolderForAdapterPosition(wallpapers)
                .itemView.findViewById(R.id.progressBar);
        // Its wheel must hide once there are no more pages.
        TestSupport.waitFor(() -> footer.getVisibility() == View.GONE);
    }

    @Test
    public void aShortFeedShowsItsTilesAndHidesTheFooterAtItsEnd() throws Exception {
        // Eight rows, ids 1 to 8, all in category 1 with views 100 to 800, fit in a single page.
        String[] rows = new String[8];
        for (int id = 1; id <= 8; id++) {
            rows[id - 1] = id + "\t1\tGanesha\t" + 100 * id;
        }
        TestSupport.serveCatalog(rows);
        try {
            MainActivity main = TestSupport.openMain();
            RecyclerView latest = grid(TestSupport.page(main, 0));
            // 8 wallpapers plus the footer.
            TestSupport.waitFor(() -> count(latest) == 9);
            footerHidesAtTheEnd(latest, 8);

            RecyclerView list = (RecyclerView) TestSupport.page(main, 2).getView().findViewById(R.id.recyclerView_cat);
            // The category list needs at least one bound row before it can be tapped.
            TestSupport.waitFor(() -> count(list) == 2 && list.getChildCount() > 0);
            TestSupport.tap(list.getChildAt(0));
            Activity screen = TestSupport.startedActivity(main, CategoryItem.class);
            RecyclerView category = (RecyclerView) screen.findViewById(R.id.recyclerView_cat_image);
            TestSupport.waitFor(() -> count(category) == 9);
            footerHidesAtTheEnd(category, 8);
        } finally {
            // Stops the small catalog and serves the default data folder again, so other tests see
            // the full feed.
            TestSupport.stopServer();
            TestSupport.startServer();
        }
    }

    @Test
    public void eachListHidesItsOwnFooterWhileAnotherListHasOne() throws Exception {
        MainActivity main = TestSupport.openMain();
        RecyclerView latest = grid(TestSupport.page(main, 0));
        TestSupport.waitFor(() -> count(latest) == 41);
        // Loads all 55 wallpapers on Latest first, so its footer sits at position 55.
        loadSecondPage(latest);

        RecyclerView popular = grid(TestSupport.page(main, 1));
        TestSupport.waitFor(() -> count(popular) == 41);
        popular.scrollToPosition(40);
        // Popular's footer is now bound and showing its wheel, while Latest has already loaded
        // everything.
        TestSupport.waitFor(() -> popular.findViewHolderForAdapterPosition(40) != null);

        TestSupport.page(main, 0);
        // Back on Latest, its footer must still hide even though Popular's is still showing.
        footerHidesAtTheEnd(latest, 55);
    }

    @Test
    public void latestPagesThroughTheNewestWallpapers() throws Exception {
        checkGrid(0, AppConfig.latestUrl, "latest");
    }

    @Test
    public void popularPagesThroughTheMostViewed() throws Exception {
        checkGrid(1, AppConfig.popularUrl, "popular");
    }

    @Test
    public void shufflePagesThroughTheShuffledFeed() throws Exception {
        checkGrid(3, AppConfig.shuffleUrl, "shuffl");
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() throws Exception {
        MainActivity main = TestSupport.openMain();
        RecyclerView grid = grid(TestSupport.page(main, 0));
        TestSupport.waitFor(() -> count(grid) == 41);
        ImageView heart = (ImageView) grid.getChildAt(0).findViewById(R.id.imageView_favourite);
        WallpaperDatabase database = new WallpaperDatabase(main);

        heart.performClick();
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(1, database.getWallpapers("fav").size());

        heart.performClick();
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, database.getWallpapers("fav").size());
    }

    /** Pulls the page's list down, as a user does to reload it. */
    private static SwipeRefreshLayout refresh(Fragment fragment) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView()
                .findViewById(R.id.activity_main_swipe_refresh_layout);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, as a
        // finished pull does. Renaming that field breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Scrolls to the footer after the first page and waits for the second. */
    private static void loadSecondPage(RecyclerView grid) throws Exception {
        grid.scrollToPosition(40);
        // The first idle binds the footer, and two seconds of looper time pass before the second
        // page's 15 wallpapers arrive, making 56.
        TestSupport.waitFor(() -> true);
        TestSupport.wait(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> count(grid) == 56);
    }

    @Test
    public void pullToRefreshReloadsFromTheFirstPageAndPagesAgain() throws Exception {
        MainActivity main = TestSupport.openMain();
        for (int page : new int[] {0, 1, 3}) {
            Fragment fragment = TestSupport.page(main, page);
            RecyclerView grid = grid(fragment);
            TestSupport.waitFor(() -> count(grid) == 41);
            loadSecondPage(grid);

            // The refresh must leave the spinner off and bring the list back to its first page of
            // 40 plus the footer.
            assertEquals(false, refresh(fragment).isRefreshing());
            TestSupport.waitFor(() -> count(grid) == 41);
            loadSecondPage(grid);
        }
    }

    @Test
    public void offlineShowsTheCachedRowsOrTellsToConnect() throws Exception {
        // Offline on the first start there are no cached rows yet, so the app must ask the user to
        // connect, and a pull to refresh on Popular gets the first-load message.
        TestSupport.setNetwork(false);
        MainActivity first = TestSupport.openMain();
        assertTrue(ShadowToast.showedToast("Please connect to internet to load Wallpapers "));
        refresh(TestSupport.page(first, 1));
        assertTrue(ShadowToast.showedToast("First Time Load Application from Internet "));

        TestSupport.setNetwork(true);
        MainActivity online = TestSupport.openMain();
        RecyclerView loaded = grid(TestSupport.page(online, 0));
        // One online load stores Latest's first 40 rows in the database.
        TestSupport.waitFor(() -> count(loaded) == 41);

        TestSupport.setNetwork(false);
        MainActivity offline = TestSupport.openMain();
        Fragment fragment = TestSupport.page(offline, 0);
        // Offline again, the new activity shows the 40 stored rows plus the footer with no wait,
        // and the wheel is gone.
        assertEquals(41, count(grid(fragment)));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void aFailedPageLeavesTheListAndIsTriedAgain() throws Exception {
        MainActivity main = TestSupport.openMain();
        RecyclerView grid = grid(TestSupport.page(main, 0));
        TestSupport.waitFor(() -> count(grid) == 41);

        // With the server down, paging must fail with a toast and leave the 41 items unchanged.
        TestSupport.stopServer();
        try {
            grid.scrollToPosition(40);
            TestSupport.waitFor(() -> true);
            TestSupport.wait(Duration.ofSeconds(2));
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something Went Wrong! Please check your internet and reload",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(41, count(grid));
        } finally {
            // Restarts in finally, so a failed assertion still leaves the server up for other
            // tests.
            TestSupport.startServer();
        }
        // Scrolling away and back binds the footer again, and that is what requests the page once
        // more.
        grid.scrollToPosition(0);
        TestSupport.waitFor(() -> true);
        grid.scrollToPosition(40);
        TestSupport.waitFor(() -> true);
        TestSupport.wait(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> count(grid) == 56);
    }
}
