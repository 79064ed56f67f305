/*
 * Shows a list of servers, each a NewsItem with a name and a description, and updates it by
 * diffing rather than a full reset. setItems computes a DiffUtil result against the current list
 * on the computation scheduler. applyDiff then runs on the main thread, swaps in the new list and
 * dispatches the changes while saving and restoring the layout manager's state. The
 * SelectionCallback hears about taps, row-count changes and each applied update. Subscriptions go
 * into the caller's CompositeDisposable, so disposing it drops a diff still in progress.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.callback.SelectionCallback;
import app.core.AdapterUpdateBridge;
import app.model.NewsItem;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * One row per MetaTrader server (name and description). A tap picks the server by its name.
 */
public class MetaTraderServersAdapter extends RecyclerView.Adapter<MetaTraderServersAdapter.ServerViewHolder> {

    /**
     * Null is allowed; onCreateViewHolder then takes an inflater from the parent's context on
     * first use and keeps it.
     */
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final SelectionCallback callback;
    private final CompositeDisposable disposables;
    /**
     * Null until the first setItems; getItemCount reports 0 rows for null.
     */
    private List<NewsItem> items;

    public MetaTraderServersAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, SelectionCallback callback, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.disposables = disposables;
    }

    /**
     * The diff runs off the main thread; the new list becomes current when it is applied.
     */
    public void setItems(List<NewsItem> items) {
        // On the first call the old list is empty, so the diff reports every new item as an
        // insertion.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // A diff error is passed to LogUtil and applyDiff is never called, so the adapter keeps
        // its old list.
        disposables.add(Single.just(new ServerDiffCallback(this.items, items))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiff(items, result), LogUtil::logException));
    }

    private void applyDiff(List<NewsItem> items, DiffUtil.DiffResult result) {
        // Measured before the swap; e.g. going from 5 rows to 7 sets it, while 5 rows replaced by
        // 5 others does not.
        boolean countChanged = this.items.size() != items.size();
        this.items = items;
        // Without a RecyclerView or layout manager the list is still swapped, but no change
        // notifications are sent.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Dispatching inserts and removals can scroll the list; restoring the saved state
            // afterwards keeps the user's position.
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(new AdapterUpdateBridge(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
        if (countChanged) {
            callback.updateListDivider();
        }
        // Called after every applied diff, even one that changed nothing.
        callback.showContent();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new ServerViewHolder(inflater.inflate(R.layout.metatrader_server_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        NewsItem server = items.get(position);
        holder.nameView.setText(server.getName());
        holder.descriptionView.setText(server.getDescription());
        // The listener captures the item bound here and passes its name, not its id; a rebind
        // replaces it with the new row's item.
        holder.itemView.setOnClickListener(v -> callback.onServerPicked(server.getName()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ServerViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descriptionView;

        ServerViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
        }
    }

    private static class ServerDiffCallback extends DiffUtil.Callback {
        private final List<NewsItem> oldItems;
        private final List<NewsItem> newItems;

        ServerDiffCallback(List<NewsItem> oldItems, List<NewsItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows match by id; equals is called on the old item's id, so old items need a
            // non-null id.
            return oldItems.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Only the two fields a row shows are compared; both must be non-null on the old item,
            // and a change in either rebinds the row.
            return oldItems.get(oldItemPosition).getName().equals(newItems.get(newItemPosition).getName())
                    && oldItems.get(oldItemPosition).getDescription().equals(newItems.get(newItemPosition).getDescription());
        }
    }
}
