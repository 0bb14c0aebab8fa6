/*
 * Drives a RecyclerView grid of Category photos followed by one footer row, with favourite
 * toggling backed by a WallpaperDatabase it creates itself and an interstitial ad that can come
 * before the slideshow. The constructor opens the store and starts loading an ad. Binding fills
 * each tile and attaches two click handlers. The heart re-queries the store and adds or removes
 * the favourite, and the image goes through openWithAd, which bumps the shared AppConfig.pageIndex
 * counter. On a counted tap with a loaded ad, the slideshow opens only after the ad closes, and a
 * new ad is then requested; otherwise it opens at once.
 */
package app.forest.lordhanumanhdwallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> photos;
    private Context context;
    private final int itemViewType = 1;
    private final int loadingViewType = 0;
    private WallpaperDatabase favouriteStore;
    /**
     * Replaced by a fresh instance each time loadAd runs, both at construction and after an ad
     * closes.
     */
    private InterstitialAd interstitialAd;

    public PhotoGridAdapter(Context context, ArrayList<Category> photos) {
        this.photos = photos;
        this.context = context;
        // Each adapter opens its own store, unlike LatestPhotoAdapter, which receives one from its
        // caller.
        favouriteStore = new WallpaperDatabase(context);
        loadAd();

    }

    /**
     * Builds a new InterstitialAd instead of reusing the old one, then starts loading it; until
     * that load finishes isLoaded is false, so early taps skip the ad.
     */
    private void loadAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Every pageSize-th open first shows the interstitial if one is loaded
    private void openWithAd(final int position) {
        // AppConfig.pageIndex is static state that grows on every tap, ad or not; e.g. with a
        // pageSize of 3, taps 3, 6 and 9 qualify, and a qualifying tap with no loaded ad is
        // skipped rather than deferred.
        AppConfig.pageIndex++;

        if (AppConfig.pageIndex % AppConfig.pageSize == 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // onAdClosed first requests the next ad and then opens the slideshow at the captured
            // position, so the user reaches it only once the ad is dismissed.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    loadAd();
                    openSlideshow(position);
                    super.onAdClosed();
                }
            });
        } else {
            openSlideshow(position);
        }
    }

    /**
     * Clears and refills the shared AppConfig.categories so the activity's POSITION_ID indexes
     * into exactly this adapter's list.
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
     * No match from findFavourite shows ic_favorite, any match shows ic_favorite_white; running on
     * each bind keeps recycled tiles correct.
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
        if (holder instanceof GridPhotoHolder) {
            final GridPhotoHolder gridHolder = (GridPhotoHolder) holder;

            updateFavIcon(position, gridHolder.favouriteIcon);

            gridHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            gridHolder.viewsCount.setText(photos.get(position).getSlug());
            // Unlike LatestPhotoAdapter, no fixed LayoutParams and no skipMemoryCache are set
            // here; SOURCE keeps the original download on disk.
            Glide.with(context)
                    .load(photos.get(position).getIconUrl())
                    .override(350, 622)
                    .centerCrop()
                    .placeholder(R.color.colorPrimary)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .into(gridHolder.thumbnail);


            gridHolder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String favID = photos.get(position).getId();

                    // The store is checked at click time rather than trusting the current icon, so
                    // the toggle follows the stored state.
                    ArrayList<Category> favPhoto = favouriteStore.findFavourite(favID, "fav");
                    if (favPhoto.size() == 0) {
                        addFavourite(position);
                        gridHolder.favouriteIcon.setImageDrawable(context
                                .getResources().getDrawable(R.drawable.ic_favorite_white));
                    } else {
                        // Removes only when the first match carries the same id; otherwise the
                        // click changes nothing.
                        if (favPhoto.get(0).getId().equals(favID)) {
                            removeFavourite(position);
                            gridHolder.favouriteIcon.setImageDrawable(context
                                    .getResources().getDrawable(R.drawable.ic_favorite));
                        }
                    }
                }
            });


            // Image taps pass through the ad gate instead of going straight to openSlideshow.
            gridHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWithAd(position);
                }
            });
        } else {
            // The ProgressHolder constructor has already hidden the bar, so for an empty list this
            // only adds the indeterminate flag and hides it again.
            if (getItemCount() == 1) {
                ProgressHolder h = (ProgressHolder) holder;
                h.progressBar.setIndeterminate(true);
                h.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? loadingViewType : itemViewType;
    }

    public boolean isLoadingPosition(int position) {
        return position == photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            return new GridPhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.newlatest_grid_item, parent, false));
        } else {
            return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        }
    }


    private class GridPhotoHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView viewsCount;
        private ImageView favouriteIcon;

        private GridPhotoHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item);
            viewsCount = (TextView) view.findViewById(R.id.textView_totviews);
            favouriteIcon = (ImageView) view.findViewById(R.id.imageView_favourite);

        }
    }

    /**
     * Static nested class with a static progressBar field: every footer holder writes the same
     * field, so it refers to the latest footer built, and each new footer's bar starts GONE.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private static ProgressBar progressBar;

        private ProgressHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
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
     * Saves the whole Category under the "fav" tag that updateFavIcon and the heart listener query
     * with.
     */
    public void addFavourite(int position) {
        favouriteStore.addWallpaper(photos.get(position), "fav");
        Toast.makeText(context, "Added to Favorite", Toast.LENGTH_SHORT).show();
    }


}
