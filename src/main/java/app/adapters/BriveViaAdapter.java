/*
 * Displays a paged list of events in a RecyclerView, with a date header row before each run of
 * events that share a date, and a trailing progress row while more pages may come. prependItems
 * rebuilds the list from a first page. appendItems adds headers to a later page by checking it
 * against the last shown date, then joins it to the current list. Both run header insertion and a
 * DiffUtil diff on the computation scheduler, then applyDiff swaps in the new list on the main
 * thread. Each pipeline is kept in the caller's CompositeDisposable, and setAllLoaded decides
 * whether a progress row is added at position items.size().
 */
package app.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.core.AdapterUpdateBridge;
import app.model.Event;
import app.util.AppUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import contract.ListUpdateListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BriveViaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Told through onListChanged after each applied diff; may be null.
     */
    private final ListUpdateListener loadListener;
    /**
     * Its layout manager state is saved and restored around each dispatch. When it or its layout
     * manager is null, applyDiff still replaces items but dispatches no updates.
     */
    private final StrongRecyclerView recyclerView;
    /**
     * Owned by the caller. Every diff subscription is added here, so disposing it stops any diff
     * still in flight.
     */
    private final CompositeDisposable disposables;
    // The diff not yet applied. A refresh drops it, so the refresh diffs from the list shown.
    private Disposable pendingDiff = Disposable.empty();

    /**
     * The rows shown, header events included. It stays null until the first diff is applied, and
     * applyDiff replaces it as a whole rather than editing it, since each pipeline builds a fresh
     * list.
     */
    private List<Event> items;
    /**
     * May be null; onCreateViewHolder then creates one from the parent's context on first use.
     */
    private LayoutInflater inflater;
    /**
     * While false, one progress row follows the last item.
     */
    private boolean allLoaded = false;

    public BriveViaAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, ListUpdateListener loadListener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.loadListener = loadListener;
        this.disposables = disposables;
    }

    // Inserts a header item before each group of events sharing the same date
    private List<Event> insertDateHeaders(List<Event> newItems, boolean isFirstLoad) {
        // A null or empty page comes back unchanged, so no header rows are made for it.
        if (newItems == null || newItems.size() == 0)
            return newItems;

        List<Event> results = new ArrayList<>();

        // Each event is compared with the last row already in results, which is either an event or
        // the header just added for that date, so a header goes in only when the date changes. For
        // example, dates A, A, B give header A, A, A, header B, B.
        if (isFirstLoad) {
            for (int i = 0; i < newItems.size(); i++) {
                // At i == 0 results is empty, so the i == 0 test must come first to avoid reading
                // index -1.
                if (i == 0 || !newItems.get(i).getDate().equals(results.get(results.size() - 1).getDate())) {
                    results.add(new Event(newItems.get(i).getDate()));
                    results.add(newItems.get(i));
                } else if (newItems.get(i).getDate().equals(results.get(results.size() - 1).getDate())) {
                    results.add(newItems.get(i));
                }
            }
        }
        else {
            // On a later page with no current items, the events get their headers as on a first load.
            if (items == null || items.size() == 0)
                return insertDateHeaders(newItems, true);

            // Only the page's first event looks back at the last shown row, so a page that
            // continues the previous date gets no new header. For example, if items end with date
            // B and the page holds B, C, the result is B, header C, C.
            for (int i = 0; i < newItems.size(); i++) {
                if (i == 0) {
                    if (!items.get(items.size() - 1).getDate().equals(newItems.get(i).getDate())) {
                        results.add(new Event(newItems.get(i).getDate()));
                        results.add(newItems.get(i));
                    } else {
                        results.add(newItems.get(i));
                    }
                } else {
                    // Later events compare with the last row in results, as on a first load.
                    if (!newItems.get(i).getDate().equals(results.get(results.size() - 1).getDate())) {
                        results.add(new Event(newItems.get(i).getDate()));
                        results.add(newItems.get(i));
                    } else {
                        results.add(newItems.get(i));
                    }
                }
            }
        }

        // The result holds only the page's rows; joining them to items happens in emitAppended.
        return results;
    }

    /**
     * Defers insertDateHeaders until subscription, so it runs on the scheduler given to
     * subscribeOn rather than on the caller's thread.
     */
    private Observable<List<Event>> createDatesObservable(List<Event> newItems, boolean isFirstLoad) {
        return Observable.create(em -> emitInsertDates(newItems, isFirstLoad, em));
    }

    /**
     * Valid only for positions below items.size(); the progress row at items.size() has no Event.
     */
    private Event getItem(int position) {
        return items.get(position);
    }

    /**
     * Receives the page with its headers added and emits the full next list.
     */
    private Observable<List<Event>> createAppendObservable(List<Event> newItems) {
        return Observable.create(em -> emitAppended(newItems, em));
    }

    /**
     * The old list is the shown items and the new list is the first page with its headers, so rows
     * from earlier appended pages that the new list lacks are diffed as removed.
     */
    private BriveViaDiffCallback buildPrependResult(List<Event> newItems) {
        return new BriveViaDiffCallback(items, newItems);
    }

    /**
     * Returns the diff together with the list it was computed for, so applyDiff installs exactly
     * the list the updates describe.
     */
    private static Pair calculateDiff(BriveViaDiffCallback diffCallback) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        return new Pair<>(diffResult, diffCallback.getNewList());
    }

    /**
     * The old list is the shown items, and the new list is those items followed by the page with
     * its headers, so the old rows form its prefix.
     */
    private BriveViaDiffCallback buildAppendResult(List<Event> newItems) {
        return new BriveViaDiffCallback(items, newItems);
    }

    /**
     * Same computation as calculateDiff, used by the append pipeline.
     */
    private static Pair calculateAppendDiff(BriveViaDiffCallback diffCallback) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        return new Pair<>(diffResult, diffCallback.getNewList());
    }

    /**
     * Emits the list with headers added, once.
     */
    private void emitInsertDates(List<Event> newItems, boolean isFirstLoad, ObservableEmitter<List<Event>> em) {
        em.onNext(insertDateHeaders(newItems, isFirstLoad));
    }

    /**
     * Copies items before adding the page, so the list the diff compares against stays unchanged.
     * items must already be non-null, as a previously applied diff makes it; otherwise the copy
     * throws and the error reaches LogUtil.logException.
     */
    private void emitAppended(List<Event> newItems, ObservableEmitter<List<Event>> em) {
        List<Event> results = new ArrayList<>(items);
        results.addAll(newItems);
        em.onNext(results);
    }

    // Applies the diff while keeping the list's scroll state
    private void applyDiff(Pair<DiffUtil.DiffResult, List<Event>> result) {
        // items is set before dispatch so that count and type lookups made while the updates are
        // dispatched see the new list.
        items = result.second;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saving the layout manager state before dispatch and restoring it after keeps the
            // scroll position, which rows inserted above it would otherwise shift.
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.first.dispatchUpdatesTo(new AdapterUpdateBridge(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        // The listener hears of the change even when no updates were dispatched.
        if (loadListener != null) {
            loadListener.onListChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checking both the holder class and the view type leaves the progress row unbound. A
        // header row shows its date. An event row shows its title passed through
        // AppUtils.fromHtml, its payout and price each joined with the currency by the two_in_row
        // string, and its symbol.
        if (holder instanceof HeaderViewHolder && getItemViewType(position) == 0) {
            ((HeaderViewHolder) holder).titleView.setText(getItem(position).getDate());
        }
        if (holder instanceof FixDateViewHolder && getItemViewType(position) == 1) {
            ((FixDateViewHolder) holder).titleView.setText(AppUtils.fromHtml(getItem(position).getTitle()));
            ((FixDateViewHolder) holder).payoutView.setText(((FixDateViewHolder) holder).itemView.getResources().getString(R.string.two_in_row, getItem(position).getPayout(), getItem(position).getCurrency()));
            ((FixDateViewHolder) holder).priceView.setText(((FixDateViewHolder) holder).itemView.getResources().getString(R.string.two_in_row, getItem(position).getPrice(), getItem(position).getCurrency()));
            ((FixDateViewHolder) holder).symbolView.setText(getItem(position).getSymbol());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context when none was given.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // Type 1 is an event row and 2 the progress row; any other type, which getItemViewType
        // gives only as 0, gets the header layout.
        switch (viewType) {
            case 1:
                return new FixDateViewHolder(inflater.inflate(R.layout.fix_dates_list_item, parent, false));
            case 2:
                return new ProgressViewHolder(inflater.inflate(R.layout.list_progressbar, parent, false));
            default:
                return new HeaderViewHolder(inflater.inflate(R.layout.fix_dates_list_header, parent, false));
        }
    }

    public void prependItems(List<Event> newItems) {
        // CompositeDisposable.remove also disposes the pending diff, so a diff still in flight
        // from an earlier call is never applied over this one.
        disposables.remove(pendingDiff);
        // Headers are built as for a first load, ignoring the current items, and the result
        // replaces the whole list.
        disposables.add(pendingDiff = createDatesObservable(newItems, true)
                .map(this::buildPrependResult)
                .map(BriveViaAdapter::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiff, LogUtil::logException));
    }

    public void appendItems(List<Event> newItems) {
        // An empty or null page ends paging through setAllLoaded, which removes the progress row.
        if (newItems == null || newItems.size() == 0) {
            setAllLoaded(true);
            return;
        }

        // Adds headers to the page by checking it against the current last date, appends it to a
        // copy of items, then diffs and applies it. pendingDiff now points at this pipeline, so a
        // later prependItems can drop it.
        disposables.add(pendingDiff = createDatesObservable(newItems, false)
                .flatMap(this::createAppendObservable)
                .map(this::buildAppendResult)
                .map(BriveViaAdapter::calculateAppendDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiff, LogUtil::logException));
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        // Only the change from false to true with a non-empty list calls notifyItemRemoved. Its argument is the
        // progress row's position; for example, 10 items give 10.
        if (!this.allLoaded && allLoaded && items != null && items.size() > 0) {
            notifyItemRemoved(items.size());
        }

        this.allLoaded = allLoaded;
    }

    // One extra row for the progress indicator while more items may load
    @Override
    public int getItemCount() {
        // Before the first diff lands there are no rows at all, not even the progress row. With 10
        // items and allLoaded false the count is 11.
        if (items == null)
            return 0;

        int c = items.size();
        if (!allLoaded)
            c++;

        return c;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    // 0 = date header, 1 = event, 2 = progress indicator
    @Override
    public int getItemViewType(int position) {
        // Checked first because getItem(items.size()) would be out of range.
        if (!allLoaded && position == items.size())
            return 2;

        // An event of type 0 is a header; every other type is shown as an event row.
        if (getItem(position).getType() == 0) {
            return 0;
        }

        return 1;
    }

    /**
     * Holds the title view that onBindViewHolder fills with the date.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View itemView;
        HeaderViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Looks up the row's views once, so binding doesn't search the view tree each time.
     */
    static class FixDateViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView payoutView;
        TextView priceView;
        TextView symbolView;
        ProgressBar progressBar;
        View itemView;

        FixDateViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            payoutView = itemView.findViewById(R.id.payout);
            priceView = itemView.findViewById(R.id.price);
            symbolView = itemView.findViewById(R.id.symbol);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Needs no binding; its layout is shown as inflated.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tells DiffUtil how rows of the shown and next lists relate. Rows of different types, or of a
     * type other than 0 or 1, never match.
     */
    private class BriveViaDiffCallback extends DiffUtil.Callback {
        private final List<Event> newList;
        private final List<Event> oldList;

        BriveViaDiffCallback(List<Event> oldList, List<Event> newList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Two headers have the same content when their dates are equal. Two events match when
            // title, symbol, price and payout are all equal, so a change to any of these rebinds
            // the row.
            if (oldList.get(oldItemPosition).getType() == 0 && newList.get(newItemPosition).getType() == 0)
                return oldList.get(oldItemPosition).getDate().equals(newList.get(newItemPosition).getDate());
            if (oldList.get(oldItemPosition).getType() == 1 && newList.get(newItemPosition).getType() == 1)
                return oldList.get(oldItemPosition).getTitle().equals(newList.get(newItemPosition).getTitle()) &&
                        oldList.get(oldItemPosition).getSymbol().equals(newList.get(newItemPosition).getSymbol()) &&
                        oldList.get(oldItemPosition).getPrice().equals(newList.get(newItemPosition).getPrice()) &&
                        oldList.get(oldItemPosition).getPayout().equals(newList.get(newItemPosition).getPayout());

            return false;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Headers are identified by date and events by getKey, so an event keeps its identity
            // across lists while its key stays the same, even if its other fields change.
            if (oldList.get(oldItemPosition).getType() == 0 && newList.get(newItemPosition).getType() == 0)
                return oldList.get(oldItemPosition).getDate().equals(newList.get(newItemPosition).getDate());
            if (oldList.get(oldItemPosition).getType() == 1 && newList.get(newItemPosition).getType() == 1)
                return oldList.get(oldItemPosition).getKey().equals(newList.get(newItemPosition).getKey());

            return false;
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty, so diffing against items that were never set treats
            // every new row as inserted.
            return newList != null ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        public List<Event> getNewList() {
            return newList;
        }
    }
}
