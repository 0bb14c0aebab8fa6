/*
 * Shows a two-column grid of wallpapers fetched as JSON from AppConfig.popularUrl, forty at a
 * time, and falls back to the rows cached under the "popular" key when there is no network.
 * LoadWallpapersTask downloads the whole JSON on a background thread, and parseResponse appends
 * the next slice to the shared wallpapers list, saves each item to WallpaperDatabase and hands the
 * list to refreshAdapter. Scrolling near the bottom starts another task after a delay until
 * reachedEnd is set. Pull-to-refresh clears the list and reachedEnd so the slicing starts again.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.adapter.LatestPhotoAdapter;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.EndlessScrollListener;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment2 extends Fragment  {

    /**
     * Set once the JSON holds no items past the current slice. It stops onLoadMore from scheduling
     * more downloads and is reset only by loadWallpapers.
     */
    Boolean reachedEnd = false;
    /**
     * Shared by the tasks, the scroll listener and the adapter. Its size is the index at which the
     * next slice starts, and the offline paths replace it with the list read from the database.
     */
    ArrayList<Category> wallpapers;
    SwipeRefreshLayout swipeRefresh;
    WallpaperDatabase wallpaperDb;

    InterstitialAd interstitialAd;

    LatestPhotoAdapter adapter;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;

    int pageSize = 10;

    ProgressWheel progressWheel;

    /**
     * Pull-to-refresh path. The list is cleared first so that parseResponse starts again at index
     * 0, and the end is forgotten so that paging starts again too. The refresh spinner stops right
     * away, before the background task finishes.
     */
    private void loadWallpapers() {
        recyclerView.getRecycledViewPool().clear();
        // No adapter yet when the first start was offline with nothing cached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        wallpapers.clear();
        reachedEnd = false;
        try {
            if (NetworkUtils.isNetworkConnected(getActivity()))
                new LoadWallpapersTask().execute(AppConfig.popularUrl);
            else {
                // Replaces the cleared list with the cached rows, the same ones the online path
                // saved under "popular".
                wallpapers = wallpaperDb.getWallpapers("popular");
                if (wallpapers.size() == 0) {
                    Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                } else {
                    adapter = new LatestPhotoAdapter(getActivity(), wallpapers, wallpaperDb);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Builds a new AdMob interstitial on each call, replacing the field, and starts loading it
     * with a default request. onCreateView calls it only for the free status.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_latest, viewGroup, false);
        progressWheel = (ProgressWheel) inflate.findViewById(R.id.progressBar1);
        this.wallpaperDb = new WallpaperDatabase(getActivity());
        this.wallpapers = new ArrayList();
        this.swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.activity_main_swipe_refresh_layout);
        this.swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // A missing status counts as "free", so ads are requested unless some other value has been
        // stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        String status = preferences.getString("status", "free");

        if (status.equals("free")) {
            loadInterstitialAd();
        }


        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new WallpaperSpanLookup());


        recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView_latest);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore briefly inserts a null row and removes it again, notifying the adapter of
        // each change. It then either hides the adapter's progress bar once the end is reached or
        // queues the next download.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i, int i2) {
                wallpapers.add(null);
                adapter.notifyItemInserted(wallpapers.size() - 1);
                wallpapers.remove(wallpapers.size() - 1);
                adapter.notifyItemRemoved(wallpapers.size());
                if (reachedEnd) {
                    adapter.hideProgressBar();
                } else {
                    // The next task starts on the main thread after 2000 ms. Because parseResponse
                    // always starts at wallpapers.size(), the new slice is appended after the rows
                    // already shown.
                    new Handler().postDelayed(new LoadNextPage(), 2000);
                }
            }

            class LoadNextPage implements Runnable {
                LoadNextPage() {
                }

                @Override
                public void run() {
                    new LoadWallpapersTask().execute(AppConfig.popularUrl);
                }
            }
        });




        swipeRefresh.setOnRefreshListener(new RefreshListener());
        // First load. Online, it fetches and parses the first forty items. Offline, it shows the
        // cache or a toast, and hides the progress wheel itself because no task will run to hide
        // it.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            new LoadWallpapersTask().execute(AppConfig.popularUrl);
        } else {
            wallpapers = wallpaperDb.getWallpapers("popular");
            if (wallpapers.size() == 0) {
                Toast.makeText(getActivity(), "Please connect to internet to load Images ", Toast.LENGTH_SHORT).show();
            } else {
                adapter = new LatestPhotoAdapter(getActivity(), wallpapers, wallpaperDb);
                recyclerView.setAdapter(adapter);
            }
            progressWheel.setVisibility(View.GONE);
        }


        return inflate;
    }


    /**
     * Runs onPreExecute, then fetchJson on a background thread, then parseResponse on the main
     * thread through onPostExecute. A null or empty download shows a toast and leaves the list
     * unchanged.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return fetchJson(strings);

        }


        @Override
        protected void onPostExecute(String s) {
            parseResponse(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first page, when the list is still empty, shows the wheel. parseResponse
            // hides it under the same condition.
            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.VISIBLE);


        }

        protected String fetchJson(String... strings) {
            return NetworkUtils.downloadText(strings[0]);
        }

        protected void parseResponse(String str) {
            super.onPostExecute(str);

            if (wallpapers.size() == 0)
                progressWheel.setVisibility(View.INVISIBLE);


            if (str == null || str.length() == 0) {
                Toast.makeText(getActivity(), "Something Went Wrong! Please check your internet and reload", Toast.LENGTH_SHORT).show();
                return;
            }
            // Next page of 40 items, starting after the ones already loaded
            int i = wallpapers.size();
            try {
                int i2;
                JSONArray jSONArray = new JSONObject(str).getJSONArray("HD_WALLPAPER");
                // Example: with 95 items and 80 already loaded, 95 <= 120 sets reachedEnd. The
                // loop adds indices 80 to 94, then getJSONObject(95) throws JSONException, which
                // is caught. refreshAdapter still runs and shows the fifteen new rows.
                if (jSONArray.length() <= wallpapers.size() + 40) {
                    reachedEnd = true;
                }
                i2 = wallpapers.size();
                while (i < i2 + 40) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    Category wallpaper = new Category(jSONObject.getString("id"), jSONObject.getString("cid"), jSONObject.getString("wallpaper_image"), jSONObject.getString("wallpaper_image_thumb"), jSONObject.getString("category_name"), jSONObject.getString("total_views"));
                    // Each item is also stored under "popular", the key that both offline paths
                    // read back.
                    wallpaperDb.addWallpaper(wallpaper, "popular");
                    wallpapers.add(wallpaper);
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reachedEnd = true;
            }
            refreshAdapter();
        }
    }

    /**
     * The first slice leaves at most 40 items, so a size under 41 builds and attaches a new
     * adapter. From the second slice on, for example at 80 items, the existing adapter is only
     * notified. After a refresh the list is back under 41, so a fresh adapter is built again.
     */
    public void refreshAdapter() {
        if (wallpapers.size() < 41) {
            adapter = new LatestPhotoAdapter(getActivity(), wallpapers, wallpaperDb);
            recyclerView.setAdapter(adapter);
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onCreateView assigns a new WallpaperDatabase to this field again, so the view code uses
        // that later instance.
        this.wallpaperDb = new WallpaperDatabase(getActivity());

    }


    @Override
    public void onResume() {
        super.onResume();

    }





    /**
     * Attached to the swipe layout in onCreateView. Each pull reloads from scratch through
     * loadWallpapers.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        RefreshListener() {
        }

        @Override
        public void onRefresh() {
            loadWallpapers();
        }
    }

    class WallpaperSpanLookup extends GridLayoutManager.SpanSizeLookup {
        WallpaperSpanLookup() {
        }

        @Override
        public int getSpanSize(int i) {
            // Positions for which adapter.isLoadingPosition() is true span layoutManager.getSpanCount() columns; all others
            // take one of the two columns.
            return adapter.isLoadingPosition(i) ? layoutManager.getSpanCount() : 1;
        }
    }
}
