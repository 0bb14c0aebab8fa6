/*
 * Shows a two-column grid of wallpapers from the JSON feed at AppConfig.shivaLatestUrl, adding 40
 * at a time as the user scrolls. Each wallpaper is also written to WallpaperDatabase under
 * "catlist", and the grid falls back to that cache when offline. onCreate sets up the toolbar,
 * ads, grid and listeners, then either starts WallpaperLoadTask or reads the cache. Each task run
 * downloads the whole feed, appends the slice after the items already in wallpapers, and calls
 * setupAdapter. The scroll listener keeps starting runs until reachedEnd is set.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.adapter.LatestPhotoAdapter;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.EndlessScrollListener;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.RecyclerItemClickListener;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.Category;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem4 extends AppCompatActivity {

    LatestPhotoAdapter wallpaperAdapter;
    ArrayList<Category> wallpapers;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    Toolbar toolbar;
    TextView titleView;
    WallpaperDatabase database;
    ProgressWheel progressWheel;
    /**
     * Becomes true once the feed has nothing past the current page; from then on, scrolling hides
     * the footer instead of fetching.
     */
    Boolean reachedEnd = false;
    /**
     * Holds the saved "status" preference, defaulting to "free"; ads are loaded and shown only
     * while it equals "free".
     */
    String status;
    TextView totalView;
    private AdView facebookAdView;
    private InterstitialAd interstitialAd;

    /**
     * Starts loading in onCreate, so the ad may be ready by the first tile tap.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd() {

        // Incremented on every call, even when no ad is ready.
        AppConfig.pageIndex++;
        // If the load is still pending, this tap shows nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses list size to tell the first page from later ones: 0 to 40 items builds and attaches a
     * new adapter, and 41 or more only notifies the existing one. For example, size is 40 after
     * the first fetch and 80 after the second.
     */
    public void setupAdapter() {
        //Create and Set Adapter to RecyclerView.
        if (wallpapers.size() < 41) {
            wallpaperAdapter = new LatestPhotoAdapter(this, wallpapers, database);
            recyclerView.setAdapter(wallpaperAdapter);
        } else {
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    public void loadFacebookAd() {
        facebookAdView = new AdView(getApplicationContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
        adContainer.addView(facebookAdView);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed banner is set to GONE, so it takes no space.
                facebookAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookAdView.loadAd();

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.category_item_grid);

        database = new WallpaperDatabase(this);
        wallpapers = new ArrayList<Category>();
        Intent myIntent = getIntent(); // gets the previously created intent
        myIntent.getStringExtra("bitmap");
        String totalImages = myIntent.getStringExtra("totalimg");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) toolbar.findViewById(R.id.cat_title);
        totalView = (TextView) toolbar.findViewById(R.id.textView_totwall);
        titleView.setText(AppConfig.currentUrl);
        totalView.setText("(" + totalImages + ")");

        SharedPreferences sd_jpeg = getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        status = sd_jpeg.getString("status", "free");
        if (status.equals("free")) {
            loadFacebookAd();
            loadInterstitialAd();
        }
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar1);
        wallpapers = new ArrayList<Category>();

        // Two columns; FooterSpanSizeLookup lets the loading row fill both.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new FooterSpanSizeLookup());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_cat_image);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Touches are routed to ItemClickListener with the tapped adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new ItemClickListener()));

        //to run lazy loading - endless scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Briefly inserts a null entry at the end and removes it again, notifying the
                // adapter of each change, so the size is unchanged when the fetch below runs.
                wallpapers.add(null);
                wallpaperAdapter.notifyItemInserted(wallpapers.size() - 1);
                wallpapers.remove(wallpapers.size() - 1);
                wallpaperAdapter.notifyItemRemoved(wallpapers.size());

                if (reachedEnd) {
                    wallpaperAdapter.hideProgressBar();
                } else {
                    // The next page is fetched after 2000 ms; that task uses wallpapers.size() as
                    // the start of the new slice.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new WallpaperLoadTask().execute(AppConfig.shivaLatestUrl);
                        }
                    }, 2000);
                }
            }
        });

        // Offline, the grid comes only from rows that earlier online runs stored under "catlist".
        if(NetworkUtils.isNetworkConnected(this)){
            new WallpaperLoadTask().execute(AppConfig.shivaLatestUrl);
        }else{
            wallpapers = database.getWallpapers("catlist");
            // An empty cache means nothing was ever downloaded, so the user is asked to go online.
            if (wallpapers.size()==0){
                Toast toast = Toast.makeText(getApplicationContext(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT);
                toast.show();
                progressWheel.setVisibility(View.GONE);
            }

            wallpaperAdapter = new LatestPhotoAdapter(this, wallpapers, database);
            // Attached here: with more than 40 cached, setupAdapter only notifies it.
            recyclerView.setAdapter(wallpaperAdapter);
            setupAdapter();
            progressWheel.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

            // The whole list is copied into the shared AppConfig.categories, so the position in
            // the intent indexes the same items.
            AppConfig.categories.clear();
            AppConfig.categories.addAll(wallpapers);
            Intent intent = new Intent(CategoryItem4.this, SlideImageActivity.class);
            intent.putExtra("POSITION_ID", position);
            startActivity(intent);
            if (status.equals("free")) {
                showInterstitialAd();
            }
        }

    }

    @Override
    public void onResume() {

        // Re-binds every row when the activity returns to the foreground; skipped while there is
        // no adapter or it is empty.
        if (wallpaperAdapter != null && wallpaperAdapter.getItemCount() > 0)
            wallpaperAdapter.notifyDataSetChanged();

        super.onResume();
    }

    // The footer item spans the whole row, every other item takes one column.
    class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            return (wallpaperAdapter.isLoadingPosition(position)) ? layoutManager.getSpanCount() : 1;
        }
    }

    /**
     * Downloads the feed text in the background, then on the main thread parses one page of up to
     * 40 rows, caches them and appends them to wallpapers.
     */
    private class WallpaperLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is used only on the first load; later pages do not show it.
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... args) {
            // Returns the raw response; a null or empty result is handled as a failure below.
            return NetworkUtils.downloadText(args[0]);
        }

        @Override
        protected void onPostExecute(String result_download) {
            super.onPostExecute(result_download);

            // A list that is still empty means this was the first load, so the spinner from
            // onPreExecute is hidden.
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.INVISIBLE);

            if (result_download != null && result_download.length() != 0) {
                try {

                    JSONObject result = new JSONObject(result_download);
                    JSONArray jsonArray = result.getJSONArray("HD_WALLPAPER");

                    // Flags the last page ahead of time. With 100 rows, the check fails at size 0
                    // and 40 (100 > 40, 100 > 80) and holds at 80 (100 <= 120); the loop then adds
                    // rows 80 to 99 and throws at index 100.
                    if (jsonArray.length() <= (wallpapers.size() + 40))
                        reachedEnd = true;

                    // Load the next page of 40 wallpapers; running past the end throws and marks the list as complete.
                    int start = wallpapers.size();
                    for (int idx = start; idx < start + 40; idx++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(idx);
                        Category wallpaper = new Category(jsonObject.getString("id"),
                                jsonObject.getString("cid"),
                                jsonObject.getString("wallpaper_image"),
                                jsonObject.getString("wallpaper_image_thumb"),
                                jsonObject.getString("category_name"),
                                jsonObject.getString("total_views"));

                        // Rows are cached one by one, so a throw partway keeps the earlier rows in
                        // both the database and the list.
                        database.addWallpaper(wallpaper,"catlist");
                        wallpapers.add(wallpaper);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON ends paging too, not only running past the
                    // array.
                    reachedEnd = true;
                }
                setupAdapter();
            } else {
                // Nothing is added and reachedEnd is unchanged, so a later scroll can retry.
                showToast("Something Went Wrong! Please check your internet and reload..");
            }

        }
    }
}
