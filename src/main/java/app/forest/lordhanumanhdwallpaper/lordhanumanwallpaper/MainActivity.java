/*
 * Builds the home screen: the toolbar becomes the action bar, a ViewPager shows six tab pages, and
 * the settings menu item opens Settings. PagesAdapter fixes the order of the pages by position,
 * and the tests reach pages by that index, such as 2 for the category list and 5 for the last
 * page.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.forest.lordhanumanhdwallpaper.R;

/**
 * The home screen: one page per tab, and Settings in the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        // Other items, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter first looks for a fragment it already made for a position and calls
     * getItem only when there is none, so each page is built once per FragmentManager and reused.
     */
    static class PagesAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Latest", "Popular", "Categories", "Shuffle", "Favourites", "More"};

        PagesAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LatestFragment();
                case 1:
                    return new LatestFragment2();
                case 2:
                    return new CategoryFragment();
                case 3:
                    return new ShuffleFragment();
                case 4:
                    return new FavoriteFragment();
                // Position 5 lands here. getCount takes its value from TITLES, so a new title
                // needs a matching case, or its page becomes this one too.
                default:
                    return new MoreFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
