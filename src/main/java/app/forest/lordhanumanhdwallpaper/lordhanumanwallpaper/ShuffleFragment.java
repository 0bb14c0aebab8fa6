/*
 * Shows a two-column grid of wallpapers fetched from AppConfig.shuffleUrl, stores each fetched
 * item in WallpaperDatabase under the "shuffl" key, and falls back to those stored items when
 * there is no network. onCreateView sets up the grid, the endless-scroll listener and
 * swipe-to-refresh, then starts the first LoadWallpapersTask. Each task downloads the whole JSON
 * feed and appends the next 40 entries of its HD_WALLPAPER array, starting at the current list
 * size. The wallpapers list, the adapter and the allLoaded flag are shared by the task callbacks,
 * the scroll listener and the refresh path; only the download itself runs off the main thread.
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

public class ShuffleFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Items shown by the adapter; its size is also the JSON index where the next page starts, so
     * clearing it restarts paging from the first entry.
     */
    ArrayList<Category> wallpapers;
    LatestPhotoAdapter adapter;
    GridLayoutManager layoutManager;
    ProgressWheel progressWheel;
    SwipeRefreshLayout refreshLayout;
    InterstitialAd adView;
    WallpaperDatabase database;
    /**
     * Set once a page reaches the end of the feed; the scroll listener then stops scheduling loads
     * until a refresh resets it.
     */
    Boolean allLoaded = false;
    int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new WallpaperDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuffl, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        database = new WallpaperDatabase(getActivity());
        wallpapers = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);

        // Loads an interstitial ad unless the stored "status" preference holds something other
        // than "free"; a missing value counts as free.
        SharedPreferences preferences = getActivity().getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        String status = preferences.getString("status", "free");
        if (status.equals("free")) {
            showAd();
        }

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new WallpaperSpanSizeLookup());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_latest);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Appends a null placeholder and removes it at once, notifying the adapter of each
                // change, so the list ends up unchanged.
                wallpapers.add(null);
                adapter.notifyItemInserted(wallpapers.size() - 1);

                wallpapers.remove(wallpapers.size() - 1);
                adapter.notifyItemRemoved(wallpapers.size());

                if (allLoaded) {
                    adapter.hideProgressBar();
                } else {
                    // Waits two seconds before fetching; the next page starts at whatever size the
                    // list has when the task runs.
                    new Handler().postDelayed(new LoadNextPage(), 2000);
                }
            }

            class LoadNextPage implements Runnable {
                public void run() {
                    new LoadWallpapersTask().execute(AppConfig.shuffleUrl);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListener());
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            new LoadWallpapersTask().execute(AppConfig.shuffleUrl);
        } else {
            // Offline, the list is replaced by the items stored under "shuffl" by earlier
            // downloads; an empty store leaves the grid without an adapter and only shows a
            // message.
            wallpapers = database.getWallpapers("shuffl");
            if (wallpapers.size() == 0) {
                Toast.makeText(getActivity(), "Please connect to internet to load Images ", Toast.LENGTH_SHORT).show();
            } else {
                adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
                recyclerView.setAdapter(adapter);
            }
            progressWheel.setVisibility(View.GONE);
        }
        return view;
    }

    private void loadWallpapers() {
        // Discards pooled item views so the reloaded list binds fresh ones.
        recyclerView.getRecycledViewPool().clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Emptying the list lets the next task start from index 0 and show the spinner again, and
        // paging starts again from the first page.
        wallpapers.clear();
        allLoaded = false;

        try {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                new LoadWallpapersTask().execute(AppConfig.shuffleUrl);
            } else {
                wallpapers = database.getWallpapers("shuffl");
                if (wallpapers.size() == 0) {
                    Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                } else {
                    adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException from the reload is only logged, so the refresh
            // indicator below is still turned off.
            e.printStackTrace();
        }
        // The refresh spinner stops as soon as the load starts, not when the task finishes; the
        // task's own progress wheel covers an empty list.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void showAd() {
        Log.d("TAG", "showAd");
        adView = new InterstitialAd(getActivity());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(new AdRequest.Builder()
                .build());
    }


    /**
     * Downloads the feed off the main thread, then on the main thread appends the next page,
     * stores it and refreshes the adapter. A null or empty response only shows a toast and leaves
     * allLoaded unchanged.
     */
    private class LoadWallpapersTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen wheel is shown only for the first page, while the list is still
            // empty.
            if (wallpapers.size() == 0) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

        protected String doInBackground(String... urls) {
            return NetworkUtils.downloadText(urls[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (wallpapers.size() == 0) {
                progressWheel.setVisibility(View.INVISIBLE);
            }
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");
                    // Example with a 90-entry array: at size 0, 90 > 40 and entries 0–39 are read;
                    // at size 40, 90 > 80 and entries 40–79 are read; at size 80, 90 <= 120, so
                    // allLoaded is set and the loop adds 80–89 before index 90 throws.
                    if (jsonArray.length() <= wallpapers.size() + 40) {
                        allLoaded = true;
                    }

                    // Reading past the end of the array throws JSONException, which marks the end of the list
                    int id = wallpapers.size();
                    for (int i = id; i < id + 40; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Category item = new Category(
                                object.getString("id"),
                                object.getString("cid"),
                                object.getString("wallpaper_image"),
                                object.getString("wallpaper_image_thumb"),
                                object.getString("category_name"),
                                object.getString("total_views")
                        );
                        // Each parsed item is written to the database before it is shown, and the
                        // offline path reads these items back later.
                        database.addWallpaper(item, "shuffl");
                        wallpapers.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or a malformed entry also ends paging; items added before the
                    // exception stay in the list.
                    allLoaded = true;
                }
                updateAdapter();
            } else {
                Toast.makeText(getActivity(), "Something Went Wrong! Please check your internet and reload", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void updateAdapter() {
        // A list of 40 or fewer items means this is the first page, or the first page after a
        // refresh, so a new adapter is built and attached. Larger lists, such as 80 items after
        // the second page, only notify the existing adapter.
        if (wallpapers.size() < 41) {
            adapter = new LatestPhotoAdapter(getActivity(), wallpapers, database);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadWallpapers();
        }
    }

    class WallpaperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Loading rows reported by the adapter fill both columns of the grid; every other row
            // takes one of the two.
            return (adapter.isLoadingPosition(position) ? layoutManager.getSpanCount() : 1);
        }
    }

}
