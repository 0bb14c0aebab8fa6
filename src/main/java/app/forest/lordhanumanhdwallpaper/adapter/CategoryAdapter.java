/*
 * Feeds a RecyclerView with one row per WallpaperItem plus a single trailing footer row holding a
 * progress bar. getItemCount reports items.size() + 1, getItemViewType marks the last position as
 * the footer, and onCreateViewHolder inflates a category row or the footer from that type.
 * Category rows show the item's name, its wallpaper total in parentheses and a Glide-loaded
 * thumbnail. The footer's bar is recorded when its holder is built, so hideProgressBar works
 * whether it runs before or after the footer exists.
 */
package app.forest.lordhanumanhdwallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.model.WallpaperItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter class for displaying Category list
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * The constructor keeps the caller's list reference, so the caller's later changes appear in
     * counts and binds.
     */
    private ArrayList<WallpaperItem> items;
    private Context context;
    /**
     * Row type codes: onCreateViewHolder tests only for 1, so any other type value produces a
     * footer.
     */
    private final int itemViewType = 1;
    private final int loadingViewType = 0;
    /** This list's footer bar once its footer row is made, and whether it was asked to hide. */
    private ProgressBar footerBar;
    private boolean footerHidden;

    public CategoryAdapter(Context context, ArrayList<WallpaperItem> items) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer row; with an empty list the count is 1 and position 0 is
        // the footer.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryHolder) {
            CategoryHolder h = (CategoryHolder) holder;
            h.titleView.setText(items.get(position).getCategoryName());
            h.countView.setText("(" + items.get(position).getTotalWallpaper() + ")");
            // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, and the primary
            // colour is shown until the image arrives.
            Glide.with(context).load(items.get(position).getThumbnailUrl()).centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).placeholder(R.color.colorPrimary).into(h.thumbnail);
        } else {
            // Only an empty list (count 1) turns the footer bar off; otherwise the bind leaves the
            // bar as its holder set it.
            if (getItemCount() == 1) {
                ProgressHolder h = (ProgressHolder) holder;
                h.progressBar.setIndeterminate(true);
                h.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides this list's own footer bar; a footer made after this call starts hidden.
     */
    public void hideProgressBar() {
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
        // True for exactly one position, just past the last item; e.g. with 4 items, position 4 is
        // the footer.
        return position == items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.newallphotos_lsv_item, parent, false));
        } else {
            return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false));
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView countView, titleView;

        private CategoryHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image_category);
            titleView = (TextView) itemView.findViewById(R.id.txt_allphotos_categty);
            countView = (TextView) itemView.findViewById(R.id.textView_totwall);
        }
    }

    /**
     * Non-static inner class, so it can store its bar in the adapter's footerBar and read
     * footerHidden; a later footer holder replaces footerBar with its own bar.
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


}
