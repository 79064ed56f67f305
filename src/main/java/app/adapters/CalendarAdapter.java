/*
 * Shows Price entries in a RecyclerView below one header row at adapter position 0, so each item
 * row sits one position after its list index. setItems runs a DiffUtil diff between the shown list
 * and the new one on the computation scheduler. applyDiffResult then swaps the list on the main
 * thread, sends the changes with positions shifted by one, and restores the layout manager's
 * scroll state. The navigator is told to add item decoration when the row count changes and to
 * show content after each applied diff, and it also gets clicks on item rows. Both setItems and
 * clear drop a diff still pending in the shared CompositeDisposable.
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

import app.contract.ItemClickListener;
import app.core.AdapterUpdateBridge;
import app.model.Price;
import app.util.AppUtils;
import app.util.LogUtil;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of item rows. Position 0 uses view type 0, which onCreateViewHolder turns into the
     * header holder.
     */
    private final int defaultViewType = 1;
    /**
     * Not final because onCreateViewHolder fills it from the parent's context when the constructor
     * was given null.
     */
    private LayoutInflater inflater;
    private final ItemClickListener navigator;
    /**
     * Null until setItems or clear first assigns it, and getItemCount reports no rows at all, not
     * even the header, while it is null.
     */
    private ArrayList<Price> items;
    private final StrongRecyclerView recyclerView;
    /**
     * Owned by the caller. Diff subscriptions are added and removed here, so disposing it also
     * cancels a diff that has not yet been applied.
     */
    private final CompositeDisposable disposables;
    // The diff not yet applied. A newer setItems or a clear drops it, so each diff starts from the
    // list shown.
    private Disposable pendingDiff = Disposable.empty();

    public CalendarAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, ItemClickListener navigator, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.navigator = navigator;
        this.disposables = disposables;
    }

    /**
     * Turns an adapter position into a list index by skipping the header: position 1 reads
     * items.get(0) and position 3 reads items.get(2). Position 0 has no list entry, so only item
     * rows may call this.
     */
    private Price getItem(int position) {
        return items.get(position - 1);
    }


    /**
     * Runs on the main thread with a diff computed against the old list. The sizes are read before
     * the swap, so 3 old entries and 5 new ones give listSizeChanged true, while 4 and 4 give
     * false.
     */
    private void applyDiffResult(ArrayList<Price> items, DiffUtil.DiffResult diffResult) {
        final int countOld = this.items == null ? 0 : this.items.size();
        final int countNew = items == null ? 0 : items.size();

        final boolean listSizeChanged = countOld != countNew;

        // The list is swapped before the updates are sent, so rows rebound by those notifications
        // read the new entries.
        this.items = items;

        // Without a RecyclerView or a layout manager the list is still replaced, but no change
        // notifications are sent.
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {

            // The scroll state is saved before the updates and restored after them, so inserts
            // near the top do not move the visible rows.
            final Parcelable recyclerViewState = this.recyclerView
                    .getLayoutManager()
                    .onSaveInstanceState();

            diffResult.dispatchUpdatesTo(new AdapterUpdateBridge(this) {
                @Override
                public int mapPosition(final int position) {
                    // DiffUtil reports list indices. Adding 1 steps over the header, so a change
                    // at list index 0 is sent as adapter position 1.
                    return position + 1;
                }
            });

            this.recyclerView
                    .getLayoutManager()
                    .onRestoreInstanceState(recyclerViewState);

        }

        // addItemDecoration fires only when the row count differs. showContent fires after every
        // applied diff, including one with no changes.
        if (listSizeChanged) {
            this.navigator.addItemDecoration();
        }

        this.navigator.showContent();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header holders have nothing to bind, so only item holders of view type 1 are filled.
        if (holder instanceof CalendarEventHolder) {
            switch (getItemViewType(position)) {
                case 1:
                    ((CalendarEventHolder) holder).titleView.setText(getItem(position).getTitle());

                    if (((CalendarEventHolder) holder).countryView != null) {
                        ((CalendarEventHolder) holder).countryView.setText(getItem(position).getCountry());
                    }

                    ((CalendarEventHolder) holder).timeView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", getItem(position).getDateTime()));

                    // Priority strings "1", "2" and "3" map to low, medium and high text and
                    // icons. Any other value sets neither, so the row keeps whatever the recycled
                    // view showed before.
                    switch (getItem(position).getPriority()) {
                        case "1":
                            ((CalendarEventHolder) holder).priorityView.setText(R.string.low);

                            if (((CalendarEventHolder) holder).priorityIconView != null) {
                                ((CalendarEventHolder) holder).priorityIconView.setImageResource(R.drawable.ic_calendar_priority_low);
                            }
                            break;
                        case "2":
                            ((CalendarEventHolder) holder).priorityView.setText(R.string.medium);

                            if (((CalendarEventHolder) holder).priorityIconView != null) {
                                ((CalendarEventHolder) holder).priorityIconView.setImageResource(R.drawable.ic_calendar_priority_medium);
                            }
                            break;
                        case "3":
                            ((CalendarEventHolder) holder).priorityView.setText(R.string.high);

                            if (((CalendarEventHolder) holder).priorityIconView != null) {
                                ((CalendarEventHolder) holder).priorityIconView.setImageResource(R.drawable.ic_calendar_priority_hight);
                            }
                            break;
                    }

                    ((CalendarEventHolder) holder).previousView.setText(!getItem(position).getPrevious().equals("") ? getItem(position).getPrevious() : "-");
                    ((CalendarEventHolder) holder).actualView.setText(!getItem(position).getActual().equals("") ? getItem(position).getActual() : "-");
                    ((CalendarEventHolder) holder).forecastView.setText(!getItem(position).getForecast().equals("") ? getItem(position).getForecast() : "-");

                    // The flag is looked up by the entry's country code. In the lines above, an
                    // empty previous, actual or forecast value is shown as "-".
                    AppUtils.loadFlag(getItem(position).getCountryCode(), ((CalendarEventHolder) holder).flagView);

                    ((CalendarEventHolder) holder).bindClick(getItem(position), navigator);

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

        // View type 1 inflates an event row. Every other value, including the header's 0, inflates
        // the title layout.
        switch (viewType) {
            case 1:
                viewHolder = new CalendarEventHolder(this.inflater.inflate(R.
                        layout.calendar_list_item, parent, false));
                break;

            default:
                viewHolder = new CalendarTitleHolder(this.inflater.inflate(R.
                        layout.calendar_list_title, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Removing pendingDiff from the CompositeDisposable also disposes it, so a diff already in
     * flight cannot bring back the old rows. Once a list exists it becomes empty, and getItemCount
     * then reports 1, which is the header alone. Before the first setItems, nothing is notified.
     */
    public void clear() {
        disposables.remove(pendingDiff);
        if (this.items != null) {
            this.items = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the shown list and the incoming one. DiffUtil.calculateDiff calls it on the
     * computation scheduler, so neither list should be changed while the diff runs.
     */
    private class CalendarDiffCallback extends DiffUtil.Callback {

        private final ArrayList<Price> oldItems;
        private final ArrayList<Price> newItems;

        CalendarDiffCallback(ArrayList<Price> oldItems, ArrayList<Price> newItems) {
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
            // Called only for pairs that areItemsTheSame matched. True means the row needs no
            // rebind, and any differing field makes DiffUtil report a change at that position.
            return oldItems.get(oldItemPosition).getTitle().
                    equals(newItems.get(newItemPosition).getTitle())
                    && oldItems.get(oldItemPosition).getCountry().equals(newItems.
                    get(newItemPosition).getCountry())
                    && oldItems.get(oldItemPosition).getDateTime().equals(newItems.get(newItemPosition).getDateTime())
                    && oldItems.get(oldItemPosition).getPriority().equals(newItems.get(newItemPosition).getPriority())
                    && oldItems.get(oldItemPosition).getCountryCode().equals(newItems.get(newItemPosition).getCountryCode())
                    && oldItems.get(oldItemPosition).getPrevious().equals(newItems.get(newItemPosition).getPrevious())
                    && oldItems.get(oldItemPosition).getActual().equals(newItems.get(newItemPosition).getActual())
                    && oldItems.get(oldItemPosition).getForecast().equals(newItems.get(newItemPosition).getForecast());
        }

        // Compares the ids of both items.
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Equal ids mark an entry as the same row, so a moved id becomes a move instead of a
            // remove and an insert.
            return oldItems.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
        }
    }

    /**
     * Counts list entries only, without the header row that getItemCount adds.
     */
    public int getItemsCount() {
        return this.items == null ? 0 : this.items.size();
    }


    /**
     * On the first call the diff starts from an empty list, so every entry arrives as an insert. A
     * diff that fails goes to LogUtil.logException and leaves the shown list unchanged.
     */
    public void setItems(ArrayList<Price> items) {

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        disposables.remove(pendingDiff);
        // The pending diff from an earlier call is dropped first, so an older result that finishes
        // late cannot overwrite a newer one. Assigning pendingDiff inside add lets the next call
        // or clear find and remove this same subscription.
        disposables.add(pendingDiff = Single.just(new CalendarDiffCallback(this.items, items))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiffResult(items, result), LogUtil::logException));
    }


    @Override
    public int getItemCount() {

        // While no list exists there are no rows at all. After that, 4 prices give 5 rows: the
        // header plus 4 items.
        if (this.items == null)
            return 0;

        // Add 1 for the row header.
        return this.items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The header has no id. Item rows use the Price hash code, widened from int to long.
        return position == 0 ? RecyclerView.NO_ID : this.getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : this.defaultViewType;
    }

    /**
     * findViewById returns null when the inflated layout has no view with that id, which is why
     * binding checks countryView and priorityIconView before use.
     */
    static class CalendarEventHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView titleView;

        TextView timeView;

        ImageView flagView;

        TextView countryView;

        ImageView priorityIconView;

        TextView priorityView;

        TextView previousView;
        TextView actualView;
        TextView forecastView;

        CalendarEventHolder(View view) {
            super(view);

            this.itemView = view;

            this.titleView = view.findViewById(R.id.title);

            this.timeView = view.findViewById(R.id.time);

            this.flagView = view.findViewById(R.id.flag);

            this.countryView = view.findViewById(R.id.country);

            this.priorityIconView = view.findViewById(R.id.priorityIcon);

            this.priorityView = view.findViewById(R.id.priorityTitle);

            this.previousView = view.findViewById(R.id.previous);
            this.actualView = view.findViewById(R.id.actual);
            this.forecastView = view.findViewById(R.id.forecast);
        }

        private static void notifyClick(ItemClickListener navigator, Price item, View view) {
            navigator.onItemClick(item);
        }

        /**
         * Called on every bind, so a recycled row reports the Price bound to it last and not the
         * one it showed first.
         */
        void bindClick(final Price item,
                       final ItemClickListener navigator) {
            this.itemView.setOnClickListener(v -> notifyClick(navigator, item, v));
        }
    }

    /**
     * Header row built from the title layout. It has no views to look up and nothing to bind.
     */
    static class CalendarTitleHolder extends RecyclerView.ViewHolder {

        CalendarTitleHolder(View view) {
            super(view);
        }
    }
}
