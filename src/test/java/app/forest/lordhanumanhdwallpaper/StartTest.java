/*
 * Checks the timing of the splash-to-home handoff and the home screen's pager. The splash is
 * built, and the looper clock is advanced to just under five seconds and then to exactly five. The
 * MainActivity that was started is then checked page by page through TestSupport.page, which also
 * shows each page.
 */
package app.forest.lordhanumanhdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.CategoryFragment;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.FavoriteFragment;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.LatestFragment;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.LatestFragment2;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MainActivity;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.MoreFragment;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.ShuffleFragment;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithItsSixPagesAfterFiveSeconds() throws Exception {
        TestSupport.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 4900 ms the splash must still be open; the next 100 ms cross its five-second delay.
        TestSupport.wait(Duration.ofMillis(4900));
        assertTrue(!splash.isFinishing());

        TestSupport.wait(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // The splash stores half the screen width in AppConfig.selectedPosition, so a
        // 480-pixel-wide display gives 240.
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels / 2, AppConfig.selectedPosition);
        MainActivity main = TestSupport.startedActivity(splash, MainActivity.class);

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        Class<?>[] pages = {LatestFragment.class, LatestFragment2.class, CategoryFragment.class,
                ShuffleFragment.class, FavoriteFragment.class, MoreFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // page builds each fragment by selecting its position, so this also shows that all six
            // pages can be created in order.
            assertEquals(pages[i], TestSupport.page(main, i).getClass());
        }
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
    }
}
