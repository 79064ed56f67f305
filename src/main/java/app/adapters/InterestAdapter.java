/*
 * Shows Item entries in a RecyclerView below one header row at adapter position 0, so item rows
 * are offset by one from their list index. setItems diffs the shown list against the new one on
 * the computation scheduler. applyDiffResult swaps the list on the main thread, sends the changes
 * shifted past the header, and keeps the scroll position. The LoadCallback is told to update
 * decorations when the row count changes and to show content after each diff, and it also gets row
 * clicks. Each setItems call adds its own subscription, and an earlier diff is not cancelled by a
 * later call.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.core.AdapterUpdateBridge;
import app.listeners.LoadCallback;
import app.model.Item;
import app.util.AppUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of item rows. Position 0 uses view type 0 for the header.
     */
    private final int defaultViewType = 1;
    private LayoutInflater inflater;
    private final LoadCallback navigator;
    /**
     * Null until setItems first runs, and no rows are reported while it is null.
     */
    private ArrayList<Item> items;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;

    public InterestAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, LoadCallback navigator, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.navigator = navigator;
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    /**
     * Subtracts the header row: position 1 reads items.get(0). Position 0 has no entry behind it.
     */
    private Item getItem(int position) {
        return items.get(position - 1);
    }


    /**
     * Sizes are taken before the swap. With 2 old entries and 2 new ones no decoration update
     * runs, but showContent still does.
     */
    private void applyDiffResult(ArrayList<Item> items, DiffUtil.DiffResult diffResult) {
        final int countOld = this.items == null ? 0 : this.items.size();
        final int countNew = items == null ? 0 : items.size();

        final boolean listSizeChanged = countOld != countNew;

        // Swapped before the updates are sent, so rows rebound by them read the new list.
        this.items = items;

        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {

            // The scroll state is saved before the updates and restored after them, so inserted
            // rows do not shift the visible ones.
            final Parcelable recyclerViewState = this.recyclerView
                    .getLayoutManager()
                    .onSaveInstanceState();

            diffResult.dispatchUpdatesTo(new AdapterUpdateBridge(this) {
                @Override
                public int mapPosition(final int position) {
                    // Converts a list index from DiffUtil to an adapter position by stepping over
                    // the header.
                    return position + 1;
                }
            });

            this.recyclerView
                    .getLayoutManager()
                    .onRestoreInstanceState(recyclerViewState);

        }

        // updateItemDecorations runs only when the row count changed. showContent runs after every applied diff.
        if (listSizeChanged) {
            this.navigator.updateItemDecorations();
        }

        this.navigator.showContent();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item holders of view type 1 are filled, and header holders stay as inflated.
        if (holder instanceof InterestItemHolder) {
            switch (getItemViewType(position)) {
                case 1:
                    ((InterestItemHolder) holder).titleView.setText(getItem(position).getTitle());
                    ((InterestItemHolder) holder).rateView.setText(getItem(position).getRate());

                    // A Locale built from an empty language and the country code gives that
                    // country's name in the device language. An exception leaves the country text
                    // empty.
                    try {
                        if (((InterestItemHolder) holder).countryView != null) {
                            ((InterestItemHolder) holder).countryView.setText(new Locale("", getItem(position).getCountryCode()).getDisplayCountry().trim());
                        }
                    } catch (Exception ignored) {
                        ((InterestItemHolder) holder).countryView.setText("");
                    }

                    ((InterestItemHolder) holder).dateView.setText(AppUtils.formatDate("yyyy-MM-dd", "d MMM yyyy", getItem(position).getDate()));

                    // The flag is loaded by country code. The date is shown in the "d MMM yyyy"
                    // pattern after being read in "yyyy-MM-dd".
                    AppUtils.loadFlag(getItem(position).getCountryCode(), ((InterestItemHolder) holder).flagView);

                    ((InterestItemHolder) holder).bindClick(getItem(position), navigator);

                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder;

        // View type 1 inflates an item row, and every other value inflates the title layout.
        switch (viewType) {
            case 1:
                viewHolder = new InterestItemHolder(this.inflater.inflate(R.
                        layout.interest_list_item, parent, false));
                break;

            default:
                viewHolder = new InterestTitleHolder(this.inflater.inflate(R.
                        layout.interest_list_title, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * areItemsTheSame treats two items as the same entry when their details are equal.
     * areContentsTheSame then decides whether the visible title, country code and rate still match.
     */
    private class InterestDiffCallback extends DiffUtil.Callback {

        /**
         * Both lists are read on the computation scheduler while DiffUtil runs.
         */
        private final ArrayList<Item> oldItems;
        private final ArrayList<Item> newItems;

        InterestDiffCallback(ArrayList<Item> oldItems, ArrayList<Item> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        // Size of the new list.
        @Override
        public int getNewListSize() {
            return newItems != null ? newItems.size() : 0;
        }

        // Size of the old list.
        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }

        // Compares the displayed fields of both items.
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Compares the title, country code and rate of a matched pair. Any difference makes
            // DiffUtil report a change so the row rebinds.
            return oldItems.get(oldItemPosition).getTitle().
                    equals(newItems.get(newItemPosition).getTitle())
                    && oldItems.get(oldItemPosition).getCountryCode().equals(newItems.
                    get(newItemPosition).getCountryCode())
                    && oldItems.get(oldItemPosition).getRate().equals(newItems.
                    get(newItemPosition).getRate());
        }

        // Compares the details of both items.
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two entries count as the same row when their details values are equal.
            return oldItems.get(oldItemPosition).getDetails().equals(newItems.get(newItemPosition).getDetails());
        }
    }

    /**
     * On the first call the diff starts from an empty list, so each entry arrives as an insert.
     */
    public void setItems(ArrayList<Item> items) {

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // The diff is computed off the main thread and applied on it. An error goes to
        // LogUtil.logException and leaves the list as it was.
        disposables.add(Single.just(new InterestDiffCallback(this.items, items))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiffResult(items, result), LogUtil::logException));
    }


    @Override
    public int getItemCount() {

        // No rows, not even the header, until a list exists. After that, 6 items give 7 rows.
        if (this.items == null)
            return 0;

        // Add 1 for the row header.
        return this.items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The header has no id. Item rows use the Item hash code, widened to long.
        return position == 0 ? RecyclerView.NO_ID : this.getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : this.defaultViewType;
    }

    /**
     * countryView can be null when the layout has no country view, and binding checks for that
     * before writing to it.
     */
    static class InterestItemHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView titleView;

        TextView dateView;

        ImageView flagView;

        TextView countryView;

        TextView rateView;

        InterestItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.titleView = itemView.findViewById(R.id.title);

            this.dateView = itemView.findViewById(R.id.date);

            this.flagView = itemView.findViewById(R.id.flag);

            this.countryView = itemView.findViewById(R.id.country);

            this.rateView = itemView.findViewById(R.id.rate);
        }

        private static void notifyClick(LoadCallback navigator, Item item, View view) {
            navigator.onItemClick(item);
        }


        /**
         * Sets the listener again on each bind, so a recycled row reports the Item it now shows.
         */
        void bindClick(final Item item,
                       final LoadCallback navigator) {
            this.itemView.setOnClickListener(v -> notifyClick(navigator, item, v));
        }

    }

    /**
     * Header row built from the title layout, with nothing to bind.
     */
    static class InterestTitleHolder extends RecyclerView.ViewHolder {


        InterestTitleHolder(View view) {
            super(view);
        }
    }
}
