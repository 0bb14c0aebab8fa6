/*
 * Scroll hook for a list that pages in more rows. RecyclerView calls onScrolled on every scroll,
 * and with dx and dy of 0 after a layout that changes the visible range. Three fields make a small
 * state machine that allows one onLoadMore call per arrival at the end, which subclasses
 * implement.
 */
package app.forest.lordhanumanhdwallpaper.data;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the list's last row (its footer) is on screen, and again after the
 * list has changed or the user has scrolled away from the end and back. Waiting for the last row
 * means the footer has been made when onLoadMore hides it.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * currentPage counts calls since the last shrink, previousTotalItemCount is the row count at
     * the last reset, and loading blocks further calls until the count changes or the user leaves
     * the end.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // With seven rows the last visible position must reach 6. An empty list gives -1 >= -1, so
        // it counts as at the end; because loading starts true, that first empty pass makes no
        // call.
        boolean nearEnd = lastVisibleItemPosition >= totalItemCount - 1;

        // The list was replaced by a shorter one, as on a refresh: start over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
        }
        // A page arrived, or the user scrolled away from the end after a page that did not
        // arrive: the end may ask again.
        if (totalItemCount != previousTotalItemCount || !nearEnd) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && nearEnd) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
