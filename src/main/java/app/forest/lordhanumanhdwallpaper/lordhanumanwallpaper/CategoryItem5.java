/*
 * Shows a two-column grid of wallpapers, fetched as JSON by an AsyncTask in slices of 40 from
 * AppConfig.swaminarayanLatestUrl and saved to WallpaperDatabase under "catlist"; with no network
 * it shows the cached "catlist" rows instead. An endless scroll listener starts another fetch two
 * seconds after reaching the bottom until endReached is set, and each fetch takes the next 40
 * entries after those already held in wallpapers. Tapping a cell copies the list into
 * AppConfig.categories and opens SlideImageActivity at that position. When the stored status is
 * "free", a banner and an interstitial are loaded, and the interstitial is offered on each tap.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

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

public class CategoryItem5 extends AppCompatActivity {
    TextView categoryTitle;
    TextView totalText;
    Toolbar toolbar;
    WallpaperDatabase database;

    ArrayList<Category> wallpapers;
    LatestPhotoAdapter adapter;
    ProgressWheel progressWheel;
    RecyclerView recyclerView;
    String status;
    GridLayoutManager layoutManager;
    /**
     * Set once the server array has no entries past the current slice, or when parsing fails;
     * after that, scrolling only hides the adapter's progress bar.
     */
    Boolean endReached = false;
    private InterstitialAd interstitialAd;

    private AdView facebookAdView;

    /**
     * Only loads the interstitial; showInterstitial displays it later. Called only for "free"
     * status, and showInterstitial is also guarded by "free", so interstitialAd is set whenever it
     * is used.
     */
    private void showAd() {
        Log.d("TAG", "showAd");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        // Counts every tap-through, even when no ad is ready to show.
        ++AppConfig.pageIndex;

        if (interstitialAd.isLoaded()) {
            // Show ad
            interstitialAd.show();
        }
    }


    public void showToast(String data) {
        Toast.makeText(this, data, Toast.LENGTH_LONG).show();
    }

    public void updateAdapter() {
        // The first page of 40 leaves size at 40, under 41, so a new adapter is built and
        // attached; at 80 and beyond the existing adapter is only notified.
        if (wallpapers.size() < 41) {
            adapter = new LatestPhotoAdapter(this, wallpapers, database);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadFacebookAd() {
        // The banner hides itself on a load error, so a failed request leaves no empty strip in
        // the container.
        facebookAdView = new AdView(getApplicationContext(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
        adContainer.addView(facebookAdView);

        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                facebookAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        facebookAdView.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_item_grid);
        database = new WallpaperDatabase(this);
        wallpapers = new ArrayList<>();

        Intent intn = getIntent();
        String bitmap = intn.getStringExtra("bitmap");
        String images = intn.getStringExtra("totalimg");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        categoryTitle = (TextView) toolbar.findViewById(R.id.cat_title);
        totalText = (TextView) toolbar.findViewById(R.id.textView_totwall);
        categoryTitle.setText(AppConfig.currentUrl);
        totalText.setText("(" + images + ")");

        // Status defaults to "free" when never stored, so ads load unless a different value was
        // saved.
        SharedPreferences preferences = getSharedPreferences("lordhanumanwallpaper", 0);
        status = preferences.getString("status", "free");

        if (status.equals("free")) {
            loadFacebookAd();
            showAd();
        }

        progressWheel = (ProgressWheel) findViewById(R.id.progressBar1);

        wallpapers = new ArrayList<>();
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new WallpaperSpanSizeLookup());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_cat_image);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new ImageClickListener()));
        // The scroll listener is added before any adapter exists; the first fetch or the offline
        // branch attaches one.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int i, int totalItemsCount) {
                // Load more data here
                wallpapers.add(null);
                // With 40 items, the null goes in at index 40 and is announced there; after
                // removal size is 40 again, so notifyItemRemoved(40) names the same slot.
                adapter.notifyItemInserted(wallpapers.size() - 1);
                // Required for generating the loading view at bottom.
                wallpapers.remove(wallpapers.size() - 1);
                adapter.notifyItemRemoved(wallpapers.size());

                if (endReached)
                    adapter.hideProgressBar();
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Code for loading More wallpapers
                            new LoadWallpapersTask().execute(AppConfig.swaminarayanLatestUrl);

                        }
                    }, 2000);
            }
        });

        if (NetworkUtils.isNetworkConnected(this)) {

            new LoadWallpapersTask().execute(AppConfig.swaminarayanLatestUrl);

        } else {
            // Replaces the empty list with whatever earlier online fetches saved; the adapter then
            // works on this new list object.
            wallpapers = database.getWallpapers("catlist");
            if (wallpapers.size() == 0) {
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    class ImageClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

            // Clearing first keeps only this screen's list, so the tapped position indexes the
            // same item in AppConfig.categories.
            AppConfig.categories.clear();
            AppConfig.categories.addAll(wallpapers);
            Intent intent = new Intent(CategoryItem5.this, SlideImageActivity.class);
            intent.putExtra("POSITION_ID", position);
            startActivity(intent);
            if (status.equals("free"))
                showInterstitial();
        }
    }

    @Override
    public void onResume() {
        // Refreshes visible rows on return to this screen, but only when an adapter exists and
        // holds items.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only for the first load; later loads rely on the adapter's
            // loading row.
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.VISIBLE);
        }

        protected String fetchJson(String... url) {
            // Returns the whole JSON text; every fetch downloads the full array and parseResult
            // picks the slice.
            return NetworkUtils.downloadText(url[0]);
        }

        protected void parseResult(String result) {
            super.onPostExecute(result);
            // Hides the spinner again if nothing was loaded yet, whether or not this result
            // parses.
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.INVISIBLE);

            if (result != null && result.length() != 0) {
                try {

                    JSONObject mainJsonObject = new JSONObject(result);

                    JSONArray jsonArray = mainJsonObject.getJSONArray("HD_WALLPAPER");

                    // With 95 entries and 80 held, 95 <= 120 sets endReached, so no further fetch
                    // is scheduled.
                    if (jsonArray.length() <= wallpapers.size() + 40) {
                        endReached = true;
                    }

                    // The slice starts at the current size, so entries already shown are skipped
                    // rather than re-added.
                    int a = wallpapers.size();

                    for (int i = a; i < (a + 40); i++) {

                        // When the array ends inside the slice, getJSONObject throws here; entries
                        // added before that stay in the list, and the catch below sets endReached.
                        // With 95 entries and 80 held, items 80 to 94 are added.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Category category = new Category(jsonObject.getString("id"),
                                jsonObject.getString("cid"),
                                jsonObject.getString("wallpaper_image"),
                                jsonObject.getString("wallpaper_image_thumb"),
                                jsonObject.getString("category_name"),
                                jsonObject.getString("total_views"));

                        // Each entry is written to the database before joining the in-memory list,
                        // which builds the offline cache used when there is no network.
                        database.addWallpaper(category, "catlist");
                        wallpapers.add(category);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    endReached = true;
                }
                // Runs after both a full slice and a partial one ended by the exception, so
                // partially loaded rows still reach the grid.
                updateAdapter();
            } else {
                // An empty or null download leaves endReached unchanged, so a later scroll to the
                // bottom can try again.
                showToast("Something Went Wrong! Please check your internet and reload..");
            }
        }
    }

    /**
     * Lets one adapter position span the whole row while wallpapers share the two columns.
     */
    class WallpaperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // The loading row takes the span reported by layoutManager.getSpanCount(). Every wallpaper fills
            // one of the two columns.
            if (adapter.isLoadingPosition(position)) {
                return layoutManager.getSpanCount();
            } else {
                return 1;

            }
        }
    }
}
