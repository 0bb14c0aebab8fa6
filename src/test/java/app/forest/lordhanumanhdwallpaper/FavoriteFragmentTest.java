/*
 * Checks the favourites tab, page 4, against hearts set on the latest grid, page 0: the grid's
 * count, its empty-state text, the slideshow opened from a tile, and removal by tapping the heart
 * again.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SlideImageActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * The row must be laid out; an off-screen position has no holder, and the call throws
     * NullPointerException.
     */
    private static void heart(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView_favourite).performClick();
    }

    @Test
    public void favouritesFromTheGridShowAndGoAsTheyAreToggled() throws Exception {
        TestSupport.startServer();
        MainActivity main = TestSupport.openMain();
        RecyclerView latest = (RecyclerView) TestSupport.page(main, 0).getView().findViewById(R.id.recyclerView_latest);
        TestSupport.waitFor(() -> latest.getAdapter() != null && latest.getChildCount() > 1);
        heart(latest, 0);
        heart(latest, 1);

        Fragment favourites = TestSupport.page(main, 4);
        RecyclerView grid = (RecyclerView) favourites.getView().findViewById(R.id.recyclerView_fav);
        View empty = favourites.getView().findViewById(R.id.textView1);
        TestSupport.waitFor(() -> grid.getChildCount() > 1);
        // Two hearts give three rows, each favourite plus one more row, so with no favourites the
        // count is 1.
        assertEquals(3, count(grid));
        assertEquals(View.INVISIBLE, empty.getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        Intent slideshow = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideImageActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow starts at the position of the tapped tile.
        assertEquals(1, slideshow.getIntExtra("POSITION_ID", -1));

        heart(grid, 0);
        assertEquals("Removed from Favorite", ShadowToast.getTextOfLatestToast());
        // The test leaves for page 3 and comes back before recounting; it relies on that return to
        // see the removal.
        TestSupport.page(main, 3);
        TestSupport.page(main, 4);
        TestSupport.waitFor(() -> grid.getChildCount() > 1);
        assertEquals(2, count(grid));

        heart(grid, 0);
        TestSupport.page(main, 3);
        TestSupport.page(main, 4);
        assertEquals(1, count(grid));
        // With no favourites the empty text shows; while any existed it was INVISIBLE.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
