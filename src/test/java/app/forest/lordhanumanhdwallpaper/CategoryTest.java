/*
 * Robolectric tests of the category tab, page 2 of the home pager: its list, the five screens its
 * first rows open, offline reads from the local cache, and a page request cut short when the
 * fragment goes away. Every test starts the server first, and each check waits on conditions of
 * the live views, so it reads a list only after the adapter and rows exist.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem2;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem3;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem4;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryItem5;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SlideImageActivity;
import app.forest.lordhanumanhdwallpaper.model.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Index r is the screen that row r must open; openRow's cast and the cid check both rely on
     * this order.
     */
    private static final Class<?>[] SCREENS = {CategoryItem.class, CategoryItem2.class,
            CategoryItem3.class, CategoryItem4.class, CategoryItem5.class};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so waits can poll it before the fragment
        // sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static RecyclerView categoryList(MainActivity main) throws Exception {
        Fragment fragment = TestSupport.page(main, 2);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_cat);
        // The seven rows are the six categories that the database later holds under cat, plus the
        // footer row with the progress bar at position 6.
        TestSupport.waitFor(() -> count(list) == 7 && list.getChildCount() > 0);
        return list;
    }

    /** Taps the row, checks the screen it opens and returns that screen once its grid shows the rows. */
    @SuppressWarnings("unchecked")
    private static Activity openRow(MainActivity main, RecyclerView list, int row, int rows) throws Exception {
        // A row off screen has no view holder, so the test scrolls the list and waits for the
        // holder before reading it.
        list.scrollToPosition(row);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The name is read before the tap so that the title of the opened screen can be checked
        // against it.
        String name = ((TextView) item.findViewById(R.id.txt_allphotos_categty)).getText().toString();
        TestSupport.tap(item);
        Activity screen = TestSupport.startedActivity(main, (Class<Activity>) SCREENS[row]);
        assertEquals(name, ((TextView) screen.findViewById(R.id.cat_title)).getText().toString());
        assertEquals("(10)", ((TextView) screen.findViewById(R.id.textView_totwall)).getText().toString());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView_cat_image);
        // rows + 1 counts the wallpapers plus the grid's footer row: 11 for a screen of 10.
        TestSupport.waitFor(() -> count(grid) == rows + 1 && grid.getChildCount() > 0);
        return screen;
    }

    @Test
    public void eachOfTheFirstFiveRowsOpensItsCategoryScreen() throws Exception {
        MainActivity main = TestSupport.openMain();
        RecyclerView list = categoryList(main);
        assertEquals("(10)", ((TextView) list.getChildAt(0).findViewById(R.id.textView_totwall)).getText().toString());

        list.scrollToPosition(6);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(6) != null);
        View footer = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.progressBar);
        // Reaching the last row must end with its progress bar hidden.
        TestSupport.waitFor(() -> footer.getVisibility() == View.GONE);

        for (int row = 0; row < SCREENS.length; row++) {
            Activity screen = openRow(main, list, row, 10);
            RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView_cat_image);
            grid.getChildAt(1).findViewById(R.id.item).performClick();
            assertEquals(SlideImageActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // AppConfig.categories is the list handed to the slideshow. Every entry must carry the
            // tapped row's category, so row 0 gives cid 1 and row 4 gives cid 5.
            for (Category wallpaper : AppConfig.categories) {
                assertEquals(String.valueOf(row + 1), wallpaper.getCid());
            }
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void offlineTheListAndTheScreensShowWhatWasCached() throws Exception {
        MainActivity online = TestSupport.openMain();
        RecyclerView onlineList = categoryList(online);
        openRow(online, onlineList, 2, 10);

        TestSupport.setNetwork(false);
        MainActivity offline = TestSupport.openMain();
        RecyclerView list = (RecyclerView) TestSupport.page(offline, 2).getView().findViewById(R.id.recyclerView_cat);
        assertEquals(7, count(list));
        // Six stored categories against seven rows again leaves one row for the footer.
        assertEquals(6, new WallpaperDatabase(offline).getCategories("cat").size());
        openRow(offline, list, 2, 10);

        // Past the first 40 cached wallpapers, every screen still shows the whole cache.
        TestSupport.setNetwork(true);
        for (int row = 0; row < SCREENS.length; row++) {
            openRow(online, onlineList, row, 10);
        }
        TestSupport.setNetwork(false);
        // Offline, each screen expects 50 rows, the five screens' 10 each cached online, plus its
        // footer, whichever category the screen belongs to.
        for (int row = 0; row < SCREENS.length; row++) {
            openRow(offline, list, row, 50);
        }
    }

    @Test
    public void leavingDuringTheDelayBeforeTheNextPageLoadsNothing() throws Exception {
        String[] rows = new String[41];
        for (int cid = 1; cid <= 41; cid++) {
            // Each row has four tab-separated fields, the first, second and fourth all being the
            // cid: cid 3 gives 3, 3, Category 3, 3.
            rows[cid - 1] = cid + "\t" + cid + "\tCategory " + cid + "\t" + cid;
        }
        TestSupport.serveCatalog(rows);
        try {
            MainActivity main = TestSupport.openMain();
            Fragment fragment = TestSupport.page(main, 2);
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_cat);
            TestSupport.waitFor(() -> count(list) == 41);
            // Position 40 is the last of the 41 rows, which puts the end of the list on screen.
            list.scrollToPosition(40);
            TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(40) != null);

            // The fragment is removed at once. After two seconds the count must be unchanged, so
            // the delayed page must add nothing to the list of a removed fragment.
            main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            TestSupport.wait(Duration.ofSeconds(2));
            TestSupport.waitFor(() -> true);
            assertEquals(41, count(list));
        } finally {
            // Runs even when an assertion fails, so the server is always restarted after
            // serveCatalog changed its catalog.
            TestSupport.stopServer();
            TestSupport.startServer();
        }
    }
}
