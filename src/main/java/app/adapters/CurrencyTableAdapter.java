/*
 * Displays a list of quotes, one row per quote, showing its symbol, its name and a note derived
 * from its price and the selected quote's price. setItems runs a pipeline on the computation
 * scheduler. First fillAndEmit copies the incoming quotes and fills their notes. Then
 * calculateDiff pairs them with the list now shown, and computeDiff runs DiffUtil on the pair.
 * applyResult then installs the new list on the main thread, dispatches the changes while keeping
 * the layout manager's saved state, and hides the listener's progress. setSelectedItem has to come
 * first, because the notes are read from selectedItem while the pipeline runs.
 */
package app.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import app.model.Quote;
import app.util.AppUtils;
import app.util.LogUtil;

import currency.UpdateListener;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CurrencyTableAdapter extends RecyclerView.Adapter<CurrencyTableAdapter.CurrencyViewHolder>
{
    /**
     * Rows on screen; null until the first setItems, after which applyResult replaces it with each
     * new list.
     */
    private List<Quote> currencies;

    private final CompositeDisposable disposables;

    // The diff not yet applied. A newer setItems drops it, so each diff starts from the list shown.
    private Disposable pendingDiff = Disposable.empty();

    private LayoutInflater inflater;

    private final UpdateListener listener;

    /**
     * Base quote for every note; it is read on the computation thread by fillAndEmit, not when
     * setSelectedItem is called.
     */
    private Quote selectedItem;

    /**
     * Used only to save and restore the layout manager's state around dispatching a diff.
     */
    private final StrongRecyclerView recyclerView;

    public CurrencyTableAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, UpdateListener listener, CompositeDisposable disposables)
    {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    @Override
    public int getItemCount()
    {
        // Before the first setItems the adapter reports no rows.
        if (currencies == null)
            return 0;
        return currencies.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The layout id doubles as the view type, so onCreateViewHolder inflates viewType directly.
        return R.layout.currency_table_list_item;
    }

    @Override
    public void onBindViewHolder(final CurrencyViewHolder holder, final int pos)
    {
        holder.titleText.setText(getItem(pos).getSymbol());
        holder.descriptionText.setText(getItem(pos).getName());

        // A non-null note is shown first, but an empty one is then overwritten, so "" ends up as
        // "-" just like null.
        if (getItem(pos).getNote() != null)
            holder.valueText.setText(getItem(pos).getNote());

        if (getItem(pos).getNote() == null || getItem(pos).getNote().equals(""))
            holder.valueText.setText("-");
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A null inflater from the constructor is replaced once with one from the parent's context
        // and kept.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // viewType is the layout id returned by getItemViewType.
        View view = inflater.inflate(viewType, parent, false);

        return new CurrencyViewHolder(view);
    }

    static class CurrencyViewHolder extends RecyclerView.ViewHolder
    {
        View itemView;

        TextView titleText;
        TextView descriptionText;
        TextView valueText;

        CurrencyViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            this.titleText = itemView.findViewById(R.id.title);
            this.descriptionText = itemView.findViewById(R.id.description);
            this.valueText = itemView.findViewById(R.id.value);
        }
    }

    /**
     * Quotes match by symbol; a matched row is redrawn only when its note or price differs, as
     * compared with equals.
     */
    private class CurrencyDiffCallback extends DiffUtil.Callback
    {
        private final List<Quote> newList;
        private final List<Quote> oldList;

        CurrencyDiffCallback(List<Quote> oldList, List<Quote> newList)
        {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize()
        {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public int getOldListSize()
        {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldList.get(oldItemPosition).getNote().equals(newList.get(newItemPosition).getNote()) && oldList.get(oldItemPosition).getPrice().equals(newList.get(newItemPosition).getPrice());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldList.get(oldItemPosition).getSymbol().equals(newList.get(newItemPosition).getSymbol());
        }

        public List<Quote> getNewList()
        {
            return newList;
        }
    }

    /**
     * Builds the DiffUtil callback, not the diff; it reads currencies when the pipeline reaches
     * this step, so the old side is whatever list is shown then.
     */
    private ObservableSource<CurrencyDiffCallback> calculateDiff(List<Quote> list)
    {
        return Observable.just(new CurrencyDiffCallback(currencies, list));
    }

    private Observable<List<Quote>> buildDiffSource(List<Quote> quotes)
    {
        // The lambda runs on subscription, which subscribeOn moves to the computation scheduler.
        return Observable.create(emitter -> fillAndEmit(quotes, emitter));
    }

    /**
     * Notes are written to the copy() results, not to the entries of quotes. selectedItem must be
     * set before a non-empty list arrives. A null or empty list emits an empty list.
     */
    private void fillAndEmit(List<Quote> quotes, ObservableEmitter<List<Quote>> emitter) {
        List<Quote> items = new ArrayList<>();

        if (quotes != null && quotes.size() > 0) {
            for (int i = 0; i < quotes.size(); i++) {
                items.add(quotes.get(i).copy());
            }
        }

        // Each copy's note is AppUtils.convertAmount of amount "1" with the selected quote's price
        // and that quote's price.
        for (Quote i : items)
            i.setNote(AppUtils.convertAmount("1", selectedItem.getPrice(), i.getPrice()));

        emitter.onNext(items);
    }

    private static Pair computeDiff(CurrencyTableAdapter.CurrencyDiffCallback source)
    {
        // The diff itself is computed here, still on the computation thread.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(source);
        // The result travels with its new list so applyResult installs both together.
        return new Pair(result, source.getNewList());
    }

    private void applyResult(Pair res)
    {
        // The list is swapped before dispatching, so rows bound during the notifications read the
        // new data.
        currencies = (List) res.second;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saving the state before dispatch and restoring it after keeps inserts and moves from
            // shifting the scroll position; without a layout manager the list is swapped with no
            // notifications.
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();

            ((DiffUtil.DiffResult) res.first).dispatchUpdatesTo(this);

            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        if (listener != null)
            listener.hideTableProgress();
    }

    public void setItems(final List<Quote> quotes)
    {
        // Gives the first diff an empty old list instead of null.
        if (currencies == null)
            currencies = new ArrayList<>();

        this.disposables.remove(pendingDiff);
        // Errors anywhere in the chain go to LogUtil.logException, and then applyResult does not
        // run for that call.
        this.disposables.add(pendingDiff = buildDiffSource(quotes)
                .flatMap(this::calculateDiff)
                .map(CurrencyTableAdapter::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyResult, LogUtil::logException));
    }

    /**
     * Existing notes stay as they are; a new base takes effect on the next setItems.
     */
    public void setSelectedItem(Quote item)
    {
        selectedItem = item;
    }

    private Quote getItem(int position)
    {
        return currencies.get(position);
    }
}
