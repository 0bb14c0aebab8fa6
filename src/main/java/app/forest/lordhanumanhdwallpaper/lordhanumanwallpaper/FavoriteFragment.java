/*
 * Shows the wallpapers stored in the database under "fav" in a two-column grid, with emptyView
 * shown when there are none. onCreateView reads the list once and attaches a PhotoGridAdapter.
 * setUserVisibleHint and onResume read the list again and attach a new adapter, so the grid
 * matches what the database holds at that moment.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.adapter.PhotoGridAdapter;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.model.Category;

public class FavoriteFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<Category> favorites;
    PhotoGridAdapter adapter;
    GridLayoutManager layoutManager;
    WallpaperDatabase database;
    TextView emptyView;

    NetworkUtils networkUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_img, container, false);
        database = new WallpaperDatabase(getActivity());

        emptyView = (TextView) rootView.findViewById(R.id.textView1);
        networkUtils = new NetworkUtils(getActivity());

        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The adapter is built on this list; each reload reads "fav" again and builds a new
        // adapter rather than changing this one.
        favorites = database.getWallpapers("fav");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_fav);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoGridAdapter(getActivity(), favorites);
        recyclerView.setAdapter(adapter);

        // INVISIBLE rather than GONE keeps the text view's space in the layout.
        if(favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // favorites is non-null only after onCreateView has run, so this skips hint calls made
        // before the views exist; each later visible call reloads from the database.
        if(visible && favorites != null) {
            favorites = database.getWallpapers("fav");
            adapter = new PhotoGridAdapter(getActivity(), favorites);
            recyclerView.setAdapter(adapter);
            if(favorites.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        super.setUserVisibleHint(visible);
    }

    /**
     * favorites and adapter are both set in onCreateView, so a non-null favorites means adapter
     * exists here. The reload is skipped while adapter.getItemCount() is not positive.
     */
    @Override
    public void onResume() {
        // When the grid was empty at resume, nothing is reloaded and emptyView keeps its current
        // state.
        if(favorites != null && adapter.getItemCount() > 0) {
            favorites = database.getWallpapers("fav");
            adapter = new PhotoGridAdapter(getActivity(), favorites);
            recyclerView.setAdapter(adapter);
            if(favorites.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
    }
}
