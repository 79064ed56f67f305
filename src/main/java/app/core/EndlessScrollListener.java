/*
 * Triggers paging from scrolling: each onScrolled checks whether the last visible row lies within
 * VISIBLE_THRESHOLD of the item count and, if so, sets loading and calls onLoadMore with the next
 * page number.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once, when the last visible row comes within a few rows of the end of the list.
 * The list screens add a fresh listener after every page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    /**
     * Starts at 1, so the first onLoadMore receives 2.
     */
    private int currentPage = 1;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (loading) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 items, position 17 gives 17 + 3 = 20 >= 20 and triggers, while 16 does not;
        // NO_POSITION never triggers.
        if (lastVisible != RecyclerView.NO_POSITION && lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
