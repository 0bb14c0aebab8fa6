/*
 * Shows Category photos in a RecyclerView followed by one footer row with a progress bar, and lets
 * each photo be toggled as a favourite in a WallpaperDatabase supplied by the caller. Each bind
 * sizes the tile from AppConfig.selectedPosition, loads the icon through Glide and paints the
 * heart from a fresh findFavourite lookup. A heart tap queries the store again, then adds or
 * deletes the entry and swaps the icon. An image tap copies the whole list into the shared
 * AppConfig.categories and starts SlideImageActivity at that index. The footer bar is recorded
 * when created, so hideProgressBar works in either order relative to its creation.
 */
package app.forest.lordhanumanhdwallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper.SlideImageActivity;
import app.forest.lordhanumanhdwallpaper.model.Category;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter class for displaying Grid Image list
 */
public class LatestPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; its size places the footer, and its indices are what the slideshow
     * receives as POSITION_ID.
     */
    private ArrayList<Category> photos;
    private Context context;
    private final int itemViewType = 1;
    private final int loadingViewType = 0;
    String status;
    /**
     * Shared with the caller; every favourite lookup and change in this class goes through it.
     */
    private WallpaperDatabase favouriteStore;
    /** This list's footer bar once its footer row is made, and whether it was asked to hide. */
    private ProgressBar footerBar;
    private boolean footerHidden;

    public LatestPhotoAdapter(Context context, ArrayList<Category> photos, WallpaperDatabase favouriteStore) {
        this.photos = photos;
        this.context = context;
        this.favouriteStore = favouriteStore;
    }

    /**
     * Clears and refills the shared AppConfig.categories before starting the activity, so the
     * passed position indexes into exactly this adapter's list; whatever list was held there
     * before is dropped.
     */
    private void openSlideshow(int position) {
        AppConfig.categories.clear();
        AppConfig.categories.addAll(photos);
        Intent in = new Intent(context, SlideImageActivity.class);
        in.putExtra("POSITION_ID", position);
        context.startActivity(in);
    }

    @Override
    public int getItemCount() {
        return photos.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An empty findFavourite result means not a favourite and shows ic_favorite; any match shows
     * ic_favorite_white. Because this runs on every bind, a recycled view gets the icon for its
     * new position.
     */
    public void updateFavIcon(int position, ImageView favouriteIcon) {
        ArrayList<Category> favPhoto = favouriteStore.findFavourite(photos.get(position).getId(), "fav");
        if (favPhoto.size() == 0) {
            favouriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            favouriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_white));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListPhotoHolder) {
            final ListPhotoHolder h = (ListPhotoHolder) holder;
            updateFavIcon(position, h.favouriteIcon);

            h.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both width and height come from AppConfig.selectedPosition, so every tile is a
            // square of that many pixels.
            h.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(AppConfig.selectedPosition, AppConfig.selectedPosition));

            h.viewsCount.setText(photos.get(position).getSlug());
            // override(350, 622) sets the size Glide decodes to before cropping;
            // skipMemoryCache(true) makes each bind reload from disk or network instead of from
            // memory.
            com.bumptech.glide.Glide.with(context)
                    .load(photos.get(position).getIconUrl())
                    .override(350, 622)
                    .centerCrop()
                    .placeholder(R.color.colorPrimary)
                    .skipMemoryCache(true)
                    .into(h.thumbnail);

            // The listener captures this bind's position; rebinding the view later sets a new
            // listener in its place.
            h.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String favID = photos.get(position).getId();
                    // The store is re-read at click time rather than trusting the icon, so the
                    // toggle follows the stored state even if it changed after binding.
                    ArrayList<Category> favPhoto = favouriteStore.findFavourite(favID, "fav");

                    if (favPhoto.size() == 0) {
                        addFavourite(position);
                        h.favouriteIcon.setImageDrawable(context
                                .getResources().getDrawable(R.drawable.ic_favorite_white));

                    } else {
                        // Deletes only when the first match carries the same id; otherwise the
                        // click changes nothing.
                        if (favPhoto.get(0).getId().equals(favID)) {
                            removeFavourite(position);
                            h.favouriteIcon.setImageDrawable(context
                                    .getResources().getDrawable(R.drawable.ic_favorite));
                        }
                    }
                }
            });

            status = context.getSharedPreferences("lordhanumanwallpaper", 0).
                    getString("status", "free");

            // Image taps here go straight to the slideshow, with no ad step.
            h.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSlideshow(position);
                }
            });

        } else {
            // Only an empty list (count 1) turns the footer bar off; for a non-empty list the bar
            // keeps the state its holder gave it.
            if (getItemCount() == 1) {
                ProgressHolder h = (ProgressHolder) holder;
                h.progressBar.setIndeterminate(true);
                h.progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void hideProgressBar() {
        // Acts on this list's own footer bar; a footer made after this call starts hidden.
        footerHidden = true;
        if (footerBar != null) {
            footerBar.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? loadingViewType : itemViewType;
    }

    public boolean isLoadingPosition(int position) {
        // True only for the slot just past the last photo; e.g. with 6 photos, position 6 is the
        // footer.
        return position == photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            return new ListPhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.newlatest_grid_item, parent, false));
        } else {
            return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        }
    }

    private class ListPhotoHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail, favouriteIcon;
        private TextView viewsCount;

        private ListPhotoHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item);
            viewsCount = (TextView) view.findViewById(R.id.textView_totviews);
            favouriteIcon = (ImageView) view.findViewById(R.id.imageView_favourite);

        }
    }

    /**
     * Inner class so it can record its bar in footerBar and honour footerHidden; the most recently
     * built footer is the one hideProgressBar reaches.
     */
    private class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            footerBar = progressBar;
            if (footerHidden) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes by the photo's id and shows a short toast; the calling listener swaps the icon
     * afterwards.
     */
    public void removeFavourite(int position) {
        favouriteStore.deleteFavourite(photos.get(position).getId());
        Toast.makeText(context, "Removed from Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the whole Category under the "fav" tag, the same tag every findFavourite call in this
     * class uses.
     */
    public void addFavourite(int position) {
        favouriteStore.addWallpaper(photos.get(position), "fav");
        Toast.makeText(context, "Added to Favorite", Toast.LENGTH_SHORT).show();
    }
}
