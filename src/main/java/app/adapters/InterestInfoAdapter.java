/*
 * Shows interest rates in a RecyclerView, with one row per date showing its rate as text.
 * updateItems pairs the shown list with the new one in a DiffUtil callback, computes the diff on
 * the computation scheduler and applies it on the main thread through applyDiffResult.
 * applyDiffResult swaps the list and dispatches the changes while the layout manager's state is
 * saved and restored. The pending subscription is held in the owner's CompositeDisposable, and
 * both clearItems and updateItems remove, and so dispose, it before going on.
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

import java.util.ArrayList;

import app.model.InterestRate;

import app.util.LogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InterestInfoAdapter extends RecyclerView.Adapter<InterestInfoAdapter.InterestViewHolder> {
    private ArrayList<InterestRate> items;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;
    // The diff not yet applied. A newer update drops it, so each diff starts from the list shown.
    private Disposable pendingDiff = Disposable.empty();

    /**
     * Rows match by date, and only the rate is compared as content. For example, the same date
     * going from "1.50" to "1.75" is a change that rebinds that row, while a new date is an
     * insertion.
     */
    private class InterestDiffCallback extends DiffUtil.Callback {
        private final ArrayList<InterestRate> oldItems;
        private final ArrayList<InterestRate> newItems;

        InterestDiffCallback(ArrayList<InterestRate> oldItems, ArrayList<InterestRate> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // The shown list is never null from updateItems, which creates an empty one first; a
            // null new list counts as empty.
            return oldItems != null? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null? newItems.size() : 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getRate().equals(newItems.get(newItemPosition).getRate());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getDate().equals(newItems.get(newItemPosition).getDate());
        }
    }

    static class InterestViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView dateView;
        TextView ratesView;
        InterestViewHolder(View view) {
            super(view);
            rootView = view;
            dateView = view.findViewById(R.id.date);
            ratesView = view.findViewById(R.id.rates);
        }
    }

    public InterestInfoAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    private InterestRate getItem(int position) {
        return items.get(position);
    }

    private void applyDiffResult(ArrayList<InterestRate> list, DiffUtil.DiffResult result) {
        // The new list is assigned before dispatch, because dispatchUpdatesTo makes RecyclerView
        // read getItemCount and bind from items.
        items = list;
        // keep the scroll position across the update
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    @Override
    public InterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater passed in may be null; then one is created from the parent's context and
        // reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout resource id from getItemViewType, inflated without attaching,
        // since RecyclerView adds the row itself.
        View view = inflater.inflate(viewType, parent, false);
        return new InterestViewHolder(view);
    }

    /**
     * Drops a pending diff, shows a new empty list and tells the view. The next update diffs from
     * an empty list.
     */
    public void clearItems() {
        disposables.remove(pendingDiff);
        items = new ArrayList<>();
        // A full refresh is used because a clear computes no diff.
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<InterestRate> list) {
        // Starting from an empty list makes the first update diff as an insertion of every rate.
        if (items == null) {
            items = new ArrayList<>();
        }
        disposables.remove(pendingDiff);

        disposables.add(pendingDiff =
                Single.just(new InterestDiffCallback(items, list))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> applyDiffResult(list, result), LogUtil::logException)
        );
    }

    @Override
    public void onBindViewHolder(InterestViewHolder holder, int position) {
        holder.dateView.setText(getItem(position).getDate());
        // The rate string is shown as given, with no placeholder for empty values.
        holder.ratesView.setText(getItem(position).getRate());
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the rate entry's hashCode widened to long.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.interest_info_list_item;
    }

}
