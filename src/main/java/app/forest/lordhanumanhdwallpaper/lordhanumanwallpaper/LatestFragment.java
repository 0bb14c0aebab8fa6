/*
 * Shows the newest wallpapers in a two-column grid, paging through the JSON feed at
 * AppConfig.latestUrl 40 entries at a time. Each entry is cached in the database under "latest",
 * and that cache is read instead when there is no network. The read position is the current list
 * length, so WallpaperLoadTask always continues from what is already listed, and allLoaded stops
 * paging once the array runs out or fails to parse. Swiping down clears the list and the flag and
 * loads from the start. When the stored status is "free", an interstitial ad request is made as
 * the view is created.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.adapter.LatestPhotoAdapter;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.EndlessScrollListener;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.Category;

public class LatestFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    ArrayList<Category> wallpapers;
    LatestPhotoAdapter adapter;
    /**
     * Set when a parse reaches the end of the array or throws; refreshWallpapers is the only place
     * that clears it.
     */
    Boolean allLoaded = false;
    GridLayoutManager layoutManager;
    WallpaperDatabase database;
    ProgressWheel progressWheel;
    int pageSize = 10;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBar1);

        database = new WallpaperDatabase(getActivity());
        wallpapers = new ArrayList<Category>();


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        SharedPreferences preferences = getActivity().getSharedPreferences("lordhanumanwallpaper",Context.MODE_PRIVATE);
        String status = preferences.getString("status","free");
        // A missing status key reads as "free", so the ad request is made unless another value was
        // stored.
        if(status.equals("free")){
            showInterstitialAd();
        }

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Lets loading rows span the full width; see getSpanSize below.
        layoutManager.setSpanSizeLookup(new FooterSpanSizeLookup());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_latest);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // briefly insert and remove a placeholder item at the end of the list
                wallpapers.add(null);
                adapter.notifyItemInserted(wallpapers.size()-1);
                wallpapers.remove(wallpapers.size()-1);
                adapter.notifyItemRemoved(wallpapers.size());
                if(allLoaded) {
                    adapter.hideProgressBar();
                }else {
                    // The Handler is made in this scroll callback on the main thread, so the task
                    // starts there 2000 ms later.
                    new Handler().postDelayed(new LoadMoreRunnable(), 2000);
                }
            }
            class LoadMoreRunnable implements Runnable {
                public void run() {
                    // Every load reads the same latestUrl; the list size at parse time decides
                    // which entries are added.
                    new WallpaperLoadTask().execute(AppConfig.latestUrl);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new RefreshListener());

        // Online, adapter stays null until the first parse calls updateAdapter with at most 40
        // items.
        if(NetworkUtils.isNetworkConnected(getActivity())) {
            new WallpaperLoadTask().execute(AppConfig.latestUrl);
        }
        else {
            // Offline, cached entries from earlier loads fill the grid, and with none cached no
            // adapter is attached.
            wallpapers = database.getWallpapers("latest");
            if (wallpapers.size() == 0) {
                Toast.makeText(getActivity(), "Please connect to internet to load Wallpapers ", Toast.LENGTH_SHORT).show();
            } else {
                adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
                recyclerView.setAdapter(adapter);
            }
            progressWheel.setVisibility(View.GONE);
        }

        return rootView;

    }
    /**
     * Same threshold as the first page of 40: up to 40 items builds a new adapter, and anything
     * beyond keeps the current one and calls adapter.notifyDataSetChanged().
     */
    public void updateAdapter() {
        if (wallpapers.size() < 41) {
            adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, which creates another WallpaperDatabase and
        // overwrites this field.
        database = new WallpaperDatabase(getActivity());
    }

    private class WallpaperLoadTask extends AsyncTask<String, Integer, String> {
        protected String fetch(String... params) {
            return NetworkUtils.downloadText(params[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            return fetch(strings);
        }

        protected void parseWallpapers(String jsonString) {
            super.onPostExecute(jsonString);
            // Only the first page, or the first after a refresh, hides the wheel, matching
            // onPreExecute, which shows it only for an empty list.
            if (wallpapers.size() == 0) {
                progressWheel.setVisibility(View.INVISIBLE);
            }

            // allLoaded is not touched here, so a later onLoadMore tries again.
            if (jsonString == null || jsonString.length() == 0) {
                Toast.makeText(getActivity(), "Something Went Wrong! Please check your internet and reload",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject obj = new JSONObject(jsonString);
                JSONArray catArray = obj.getJSONArray("HD_WALLPAPER");

                // With 50 entries and an empty list, 50 > 40 keeps paging on and entries 0 to 39
                // are added; next time 50 <= 80 sets allLoaded, the loop adds 40 to 49, and the
                // read at 50 throws.
                if (catArray.length() <= (wallpapers.size() + 40)) {
                    allLoaded = true;
                }

                // reading past the end of the array throws and marks everything as loaded
                int start = wallpapers.size();
                for (int i = start; i < (start + 40); i++) {
                    JSONObject catObj = catArray.getJSONObject(i);
                    // If any getString throws, the exception comes before the database write, so a
                    // partly read entry goes into neither the cache nor the list.
                    Category wallpaper = new Category(
                            catObj.getString("id"),
                            catObj.getString("cid"),
                            catObj.getString("wallpaper_image"),
                            catObj.getString("wallpaper_image_thumb"),
                            catObj.getString("category_name"),
                            catObj.getString("total_views")
                    );
                    database.addWallpaper(wallpaper, "latest");
                    wallpapers.add(wallpaper);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A short page always ends here, because the loop asks for 40 entries whatever the
                // array length is.
                allLoaded = true;
            }
            // Runs after a caught exception too; in the 50-entry example the second page leaves 50
            // items, so the existing adapter is only notified.
            updateAdapter();
        }

        @Override
        protected void onPostExecute(String s) {
            parseWallpapers(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only an empty list shows the wheel, so paging loads keep the grid in view.
            if (wallpapers.size() == 0) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }
    }

    // footer items span the whole row
    class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Loading positions take all spans, two here, and other cells take one. Layout calls
            // this only while an adapter is attached, and each place that attaches one assigns the
            // adapter field just before.
            return adapter.isLoadingPosition(position) ? layoutManager.getSpanCount() : 1;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            refreshWallpapers();
        }

    }

    /**
     * Clearing the list makes the next parse start at index 0 and lets onPreExecute show the
     * wheel. That is why the swipe spinner can be stopped at once. Paging starts again too.
     */
    private void refreshWallpapers() {
        // Discards pooled item views so none built for the old list is reused.
        recyclerView.getRecycledViewPool().clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        wallpapers.clear();
        allLoaded = false;
        // Online, the list stays empty until the task finishes, and the parse then builds a new
        // adapter because the size is under 41.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            new WallpaperLoadTask().execute(AppConfig.latestUrl);
        } else {
            // Offline, the cached entries replace the list, and a new adapter is set only if there
            // are any.
            wallpapers = database.getWallpapers("latest");
            if (wallpapers.size() == 0) {
                Toast.makeText(getActivity(), "Please connect to internet to load Wallpapers ", Toast.LENGTH_SHORT).show();
            } else {
                adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
                recyclerView.setAdapter(adapter);
            }
        }
        swipeRefresh.setRefreshing(false);
    }

    private void showInterstitialAd() {
        Log.d("TAG","showAd");
        // Each call builds a new InterstitialAd bound to the current activity and starts loading
        // it with a default AdRequest.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Only defers to the base class; unlike FavoriteFragment, nothing is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
