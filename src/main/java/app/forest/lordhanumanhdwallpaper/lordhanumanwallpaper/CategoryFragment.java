/*
 * Shows wallpaper categories in a two-column grid, loaded from a JSON feed when online or from the
 * database cache "cat" when offline. The first load reads catListUrl. Each later onLoadMore from
 * the scroll listener waits 2000 ms and then starts five parallel CategoryLoadTasks, one per
 * further feed URL. Each task appends up to 40 entries to the shared categories list and to the
 * cache. feedOffsets keeps a read position per URL, while the single allLoaded flag stops all
 * further loads once any task reaches the end of its array or hits a JSON error. Tapping one of
 * the first five cells opens a matching detail screen.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.adapter.CategoryAdapter;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.EndlessScrollListener;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.RecyclerItemClickListener;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.WallpaperItem;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Shared by every load task, the adapter and the click handler; when offline, the database
     * list replaces it outright.
     */
    ArrayList<WallpaperItem> categories;
    CategoryAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * One flag for every feed: whichever task first reaches the end of its array or hits a
     * JSONException sets it, and from then on onLoadMore only hides the adapter's progress bar.
     */
    Boolean allLoaded = false;
    LinearLayout bottomMargin;
    WallpaperDatabase database;
    ProgressWheel progressWheel;
    /**
     * Set on each handled tap to the tapped entry, then read for the intent extras.
     */
    private WallpaperItem selectedCategory;
    /** How many entries each feed has given so far, so that each is read on from its own end. */
    private HashMap<String, Integer> feedOffsets = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_allphotos, container, false);

        database = new WallpaperDatabase(getActivity().getApplicationContext());
        // Read once per view creation; a missing "status" key reads as "free".
        SharedPreferences preferences = getActivity().getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        String status = preferences.getString("status","free");

        bottomMargin = (LinearLayout) rootView.findViewById(R.id.bottommargin);
        bottomMargin.setVisibility(View.GONE);
        // The margin is hidden first and then shown only when the status equals "free" exactly, so
        // any other stored value keeps it hidden.
        if(status.equals("free")){
            bottomMargin.setVisibility(View.VISIBLE);
        }

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBar1);

        categories = new ArrayList<WallpaperItem>();
        // The grid's own layout manager, so the scroll listener below reads the list on screen.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_cat);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = layoutManager;
        recyclerView.setLayoutManager(mLayoutManager);


        // Taps reach CategoryClickListener with the adapter position, which indexes categories
        // directly.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new CategoryClickListener()));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // briefly insert and remove a placeholder item at the end of the list
                categories.add(null);
                adapter.notifyItemInserted(categories.size()-1);

                categories.remove(categories.size()-1);
                adapter.notifyItemRemoved(categories.size());

                if(allLoaded) {
                    adapter.hideProgressBar();
                }else{
                    // The Handler is made in this scroll callback on the main thread, so the
                    // runnable runs there 2000 ms later and checks getActivity() at that moment,
                    // not now.
                    new Handler().postDelayed(new CategoryLoadRunnable(), 2000);

                }
            }
            // Each of the five tasks appends up to 40 entries from its own response, read on from
            // where the last page of that feed ended. Nothing loads once the screen has closed.
            class CategoryLoadRunnable implements Runnable {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // Separate task objects, so each records its own url for feedOffsets, and
                    // results append to categories in whatever order the downloads finish.
                    new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.ganeshaLatestUrl);
                    new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.saiBabaLatestUrl);
                    new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.krishnaLatestUrl);
                    new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.shivaLatestUrl);
                    new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.swaminarayanLatestUrl);
                }
            }
        });

    // Online, adapter stays unset until the first parse calls updateAdapter; that parse reads
    // catListUrl from offset 0.
    if (NetworkUtils.isNetworkConnected(getActivity())) {
        new CategoryLoadTask(getActivity().getApplicationContext()).execute(AppConfig.catListUrl);
    } else {
        // Offline, the cached "cat" list replaces categories and is shown as is, even when empty.
        categories = database.getCategories("cat");
        if (categories.size() == 0) {
            Toast.makeText(getActivity(), "Please connect to internet to load Categories ", Toast.LENGTH_SHORT).show();
        }

        adapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
    }

    return rootView;
}

    /**
     * With 40-item pages, the first load leaves at most 40 items (under 41) and builds a new
     * adapter. From the second page on (for example 80 items), the existing adapter is kept and
     * adapter.notifyDataSetChanged() is called instead.
     */
    public void updateAdapter() {
        if (categories.size() < 41) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * One download per instance: fetch runs on the background thread, and parseCategories runs on
     * the main thread through onPostExecute, so all list, view and database writes happen there.
     */
    private class CategoryLoadTask extends AsyncTask<String, Integer, String> {

        /**
         * The context is held weakly so a pending task does not keep it alive. If it is gone, or
         * the fragment has left its activity, the result is dropped without touching views, the
         * list or the database.
         */
        final private WeakReference<Context> contextRef;
        /**
         * Written in fetch on the background thread and read afterwards in parseCategories as the
         * key into feedOffsets.
         */
        private String url;

        public CategoryLoadTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected String fetch(String... params) {
            url = params[0];
            return NetworkUtils.downloadText(params[0]);
        }

        protected void parseCategories(String jsonString) {
            super.onPostExecute(jsonString);
            Context context = contextRef.get();

            if (context != null && getActivity() != null) {

                // Only the first load hides the wheel, while the grid that onPreExecute hid is
                // shown again for every result, even a failed one.
                if (categories.size() == 0) {
                    progressWheel.setVisibility(View.INVISIBLE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Returns before updateAdapter and without setting allLoaded, so the list stays as
                // it was and the next onLoadMore still queues loads.
                if (jsonString == null || jsonString.length() == 0) {
                    Toast.makeText(getActivity(), "Something Went Wrong! Please check your internet and reload"
                            , Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    JSONArray catArray = obj.getJSONArray("HD_WALLPAPER");
                    // Example: with a 95-entry array and 40 entries of it read, 95 > 80, so more
                    // remain. With 80 read, 95 <= 120 marks the end: the loop adds entries 80 to 94
                    // and the read at 95 throws.
                    int start = feedOffsets.containsKey(url) ? feedOffsets.get(url) : 0;
                    // This check uses this feed's own offset, but the flag it sets stops loads for
                    // all five feeds.
                    if (catArray.length() <= (start + 40)) {
                        allLoaded = true;
                    }
                    // reading past the end of the array throws and marks everything as loaded
                    for (int i = start; i < (start + 40); i++) {
                        // getJSONObject throws at the first index past the array, and getString
                        // throws when any of the five keys is missing.
                        JSONObject catObj = catArray.getJSONObject(i);
                        WallpaperItem item = new WallpaperItem(
                                catObj.getString("cid"),
                                catObj.getString("category_name"),
                                catObj.getString("category_image"),
                                catObj.getString("category_image_thumb"),
                                catObj.getString("total_wallpaper")
                        );
                        categories.add(item);
                        // Each entry is cached under "cat", which the offline path in onCreateView
                        // reads back.
                        database.addCategory(item, "cat");
                        // The offset advances one entry at a time, so after a throw it equals the
                        // number actually added: start 80 on a 95-entry array leaves it at 95.
                        feedOffsets.put(url, i + 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A short page always ends here, because the loop asks for 40 entries whatever
                    // the array length is.
                    allLoaded = true;
                }
                // Runs after a caught exception too, so entries added before the throw are shown.
                updateAdapter();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = contextRef.get();
            // Runs on the main thread before fetch; if the context is gone, the views are left as
            // they are.
            if (context != null) {
                if (categories.size() == 0) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
                // Every load, including each of the five paging tasks, hides the whole grid until
                // its result comes back.
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetch(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            parseCategories(s);
        }
    }

    class CategoryClickListener implements  RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent;
            // Positions 0 to 4 each open their own activity class, CategoryItem and then
            // CategoryItem2 to CategoryItem5, with the same extras; a tap at position 5 or beyond
            // does nothing.
            switch(position) {
                case 0:
                    // The category id is only logged; the intent carries the image as "bitmap" and
                    // the total count as "totalimg".
                    selectedCategory = categories.get(position);
                    String cat_id = selectedCategory.getCategoryId();
                    String bitmap = selectedCategory.getCategoryImage();
                    String totalimg = selectedCategory.getTotalWallpaper();
                    Log.e("cat_id", "" + cat_id);
                    // The static AppConfig.currentUrl gets the category name before the activity
                    // starts.
                    AppConfig.currentUrl = selectedCategory.getCategoryName();
                    intent = new Intent(getActivity(), CategoryItem.class);
                    intent.putExtra("bitmap", bitmap);
                    intent.putExtra("totalimg", totalimg);
                    startActivity(intent);
                    break;
                case 1:
                    selectedCategory = categories.get(position);
                    String cat_id1 = selectedCategory.getCategoryId();
                    String bitmap1 = selectedCategory.getCategoryImage();
                    String totalimg1 = selectedCategory.getTotalWallpaper();
                    Log.e("cat_id", "" + cat_id1);
                    AppConfig.currentUrl = selectedCategory.getCategoryName();
                    intent = new Intent(getActivity(), CategoryItem2.class);
                    intent.putExtra("bitmap", bitmap1);
                    intent.putExtra("totalimg", totalimg1);
                    startActivity(intent);
                    break;
                case 2:
                    selectedCategory = categories.get(position);
                    String cat_id2 = selectedCategory.getCategoryId();
                    String bitmap2 = selectedCategory.getCategoryImage();
                    String totalimg2 = selectedCategory.getTotalWallpaper();
                    Log.e("cat_id", "" + cat_id2);
                    AppConfig.currentUrl = selectedCategory.getCategoryName();
                    intent = new Intent(getActivity(), CategoryItem3.class);
                    intent.putExtra("bitmap", bitmap2);
                    intent.putExtra("totalimg", totalimg2);
                    startActivity(intent);
                    break;
                case 3:
                    selectedCategory = categories.get(position);
                    String cat_id3 = selectedCategory.getCategoryId();
                    String bitmap3 = selectedCategory.getCategoryImage();
                    String totalimg3 = selectedCategory.getTotalWallpaper();
                    Log.e("cat_id", "" + cat_id3);
                    AppConfig.currentUrl = selectedCategory.getCategoryName();
                    intent = new Intent(getActivity(), CategoryItem4.class);
                    intent.putExtra("bitmap", bitmap3);
                    intent.putExtra("totalimg", totalimg3);
                    startActivity(intent);
                    break;
                case 4:
                    selectedCategory = categories.get(position);
                    String cat_id4 = selectedCategory.getCategoryId();
                    String bitmap4 = selectedCategory.getCategoryImage();
                    String totalimg4 = selectedCategory.getTotalWallpaper();
                    Log.e("cat_id", "" + cat_id4);
                    AppConfig.currentUrl = selectedCategory.getCategoryName();
                    intent = new Intent(getActivity(), CategoryItem5.class);
                    intent.putExtra("bitmap", bitmap4);
                    intent.putExtra("totalimg", totalimg4);
                    startActivity(intent);
                    break;

            }
        }
    }
}
