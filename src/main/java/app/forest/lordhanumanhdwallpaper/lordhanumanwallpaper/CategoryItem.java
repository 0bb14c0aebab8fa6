/*
 * Shows a two-column grid of wallpapers fetched as JSON in pages of 40. Each item is cached in
 * WallpaperDatabase under "catlist", and the grid falls back to that cache when there is no
 * network. onCreate wires up the toolbar, ads, grid and listeners, then either starts
 * LoadWallpapersTask or fills the grid from the cache. Each task run downloads the whole feed,
 * appends the next 40 entries starting at the current list size, and calls updateAdapter; the
 * scroll listener starts another run two seconds after the end is reached, until allLoaded is set.
 * Tapping a cell copies the list into AppConfig.categories and opens SlideImageActivity, and when
 * the stored status is "free" banner and interstitial ads are loaded and shown.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.gms.ads.AdRequest;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by onCreate, the listeners and LoadWallpapersTask, which all run on the
 * main thread; the one exception is the download in doInBackground, which touches none of them.
 */
public class CategoryItem extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;

    TextView titleView;
    TextView countView;
    WallpaperDatabase database;
    GridLayoutManager layoutManager;
    LatestPhotoAdapter adapter;
    ArrayList<Category> wallpapers;
    RecyclerView recyclerView;

    ProgressWheel progressWheel;
    /**
     * Becomes true once a fetch reaches the end of the feed or fails to parse. From then on,
     * reaching the end of the list only hides the progress row.
     */
    Boolean allLoaded = false;
    /**
     * Read once from preferences in onCreate: "free" enables both ads, and any other value
     * disables them.
     */
    String status;

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.AdView bannerAd;
    /**
     * Must run before countAndShowAd, which uses interstitialAd. Both are reached only when status
     * is "free", which keeps that order.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load the interstitial ad.
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Increments the shared AppConfig.pageIndex on every call and shows the interstitial only if
     * its load has finished; otherwise the tap goes through without an ad.
     */
    private void countAndShowAd(){
        AppConfig.pageIndex ++;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    public void showToast(String data) {
        Toast.makeText(this, data, Toast.LENGTH_LONG).show();
    }

    /**
     * A first page holds at most 40 items, so a size below 41 means the list was just filled: a
     * new adapter is built over wallpapers and attached. From 41 items on, the existing adapter is
     * only notified. Example: the first fetch gives 40 items and a new adapter; the next brings
     * the list to 80 and calls notifyDataSetChanged.
     */
    public void updateAdapter() {

        if (wallpapers.size() < 41) {
            adapter = new LatestPhotoAdapter(this, wallpapers, database);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    // Loading rows span the whole grid width, wallpapers take a single cell.
    class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position1) {
            // The span count is 2 from onCreate, so a loading row covers both columns.
            return adapter.isLoadingPosition(position1) ? layoutManager.getSpanCount() : 1;
        }
    }
    public void loadBannerAd() {


        bannerAd = new com.facebook.ads.AdView(getApplicationContext(), "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainer=(RelativeLayout)findViewById(R.id.adView);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // A banner that fails to load is set to GONE, so its container takes no space.
                bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

        });

        bannerAd.loadAd();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_item_grid);


        database=new WallpaperDatabase(this);
        wallpapers=new ArrayList<Category>();
        Intent i = getIntent();
        i.getStringExtra("bitmap");
        // Shown in parentheses in the toolbar; a missing extra prints as "(null)" through string
        // concatenation.
        String totalImage = i.getStringExtra("totalimg");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so the toolbar's cat_title TextView is the only title
        // shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView=(TextView)toolbar.findViewById(R.id.cat_title);
        countView=(TextView)toolbar.findViewById(R.id.textView_totwall);
        titleView.setText(AppConfig.currentUrl);
        countView.setText("("+totalImage+")");

        SharedPreferences sharedPreferences=getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        status=sharedPreferences.getString("status","free");
        if (status.equals("free")) {
            loadBannerAd();
            loadInterstitialAd();
        }
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar1);

        wallpapers = new ArrayList<Category>();
        layoutManager = new GridLayoutManager(this, 2);
        // Makes rows reported by the adapter as loading positions take both columns.
        layoutManager.setSpanSizeLookup(new GridSpanLookup());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_cat_image);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Taps on cells are routed to ItemClickListener.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new ItemClickListener()));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A null entry is appended and then removed, and the adapter is notified of each
                // step. The list therefore returns to its earlier size before the next fetch takes
                // wallpapers.size() as its start index.
                wallpapers.add(null);
                adapter.notifyItemInserted(wallpapers.size() - 1);
                wallpapers.remove(wallpapers.size() - 1);
                adapter.notifyItemRemoved(wallpapers.size());

                // Until allLoaded is set, each end-of-list event schedules another fetch on the
                // main thread after 2000 ms. It appends from the current size, so it continues
                // where the last page stopped.
                if (allLoaded)
                    adapter.hideProgressBar();
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CategoryItem.LoadWallpapersTask().execute(AppConfig.ganeshaLatestUrl);
                        }
                    }, 2000);
            }
        });


        // Online, the first page is fetched; offline, the grid shows whatever earlier runs cached
        // under "catlist".
        if (NetworkUtils.isNetworkConnected(this)) {

            new CategoryItem.LoadWallpapersTask().execute(AppConfig.ganeshaLatestUrl);
        } else {

            wallpapers = database.getWallpapers("catlist");
            // An empty cache means nothing was ever downloaded, so a toast asks for an internet
            // connection and the spinner is hidden.
            if (wallpapers.size()==0) {
                Toast.makeText(getApplicationContext(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                progressWheel.setVisibility(View.GONE);
            }
            adapter = new LatestPhotoAdapter(this, wallpapers, database);
            // Attached here: with more than 40 cached, updateAdapter only notifies it.
            recyclerView.setAdapter(adapter);
            updateAdapter();
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // The list is copied into the shared AppConfig.categories, so POSITION_ID indexes that
            // same list when SlideImageActivity opens.
            AppConfig.categories.clear();
            AppConfig.categories.addAll(wallpapers);
            Intent intent = new Intent(CategoryItem.this, SlideImageActivity.class);
            intent.putExtra("POSITION_ID", position);
            startActivity(intent);
            if (status.equals("free")) {
                countAndShowAd();
            }

        }
    }

    @Override
    public void onResume() {
        // Redraws every row when the activity returns to the foreground. This is skipped before
        // the first adapter exists or while it is empty.
        if (adapter != null && adapter.getItemCount() > 0)
            adapter.notifyDataSetChanged();

        super.onResume();
    }


    /**
     * Fetches one page. onPreExecute and onPostExecute run on the main thread and toggle the
     * spinner only while the list is empty; doInBackground only downloads the feed text.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetworkUtils.downloadText(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.INVISIBLE);

            // A null or empty response leaves the list and allLoaded unchanged and shows a toast,
            // so a later scroll can try again.
            if (response != null && response.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");

                    // If the array holds no more than the current size plus 40, this page reaches
                    // its end. Example: with 40 shown and 55 in the array, 55 <= 80 sets
                    // allLoaded, and the loop adds indexes 40 to 54 before index 55 throws.
                    if (jsonArray.length() <= (wallpapers.size() + 40)) {
                        allLoaded = true;
                    }

                    // Reading past the end of the array throws and marks the list as fully loaded.
                    int len = wallpapers.size() + 40;
                    // len is taken before the loop because each iteration grows wallpapers. The
                    // start index is the current size, so each run resumes after the last stored
                    // item.
                    for (int i = wallpapers.size(); i < len; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Category wallpaperModel = new Category(
                                object.getString("id"),
                                object.getString("cid"),
                                object.getString("wallpaper_image"),
                                object.getString("wallpaper_image_thumb"),
                                object.getString("category_name"),
                                object.getString("total_views")
                        );
                        // Each parsed item is cached under "catlist", which the offline path in
                        // onCreate reads back.
                        database.addWallpaper(wallpaperModel,"catlist");
                        wallpapers.add(wallpaperModel);
                    }
                } catch (JSONException e) {
                    // Any JSONException, including a missing field, ends paging. Items parsed
                    // before it stay in the list and in the cache.
                    allLoaded = true;
                    e.printStackTrace();
                }

                // Runs even after an exception, so the items added before it are shown.
                updateAdapter();
            } else
                showToast("Something Went Wrong! Please check your internet and reload..");

        }
    }
}
