/*
 * Shows calendar events in a RecyclerView, with one row per event showing its date and its
 * previous, actual and forecast values. updateItems pairs the shown list with the new one in a
 * DiffUtil callback and computes the diff on the computation scheduler. applyDiffResult then takes
 * the result on the main thread, swaps the list and dispatches the changes. The pending
 * subscription lives in the CompositeDisposable passed in by the owner, and each update or clear
 * first removes, and so disposes, the one before it. Every row uses one layout, whose resource id
 * doubles as the view type that onCreateViewHolder inflates.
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

import app.model.CalendarEvent;

import app.util.LogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CalendarInfoAdapter extends RecyclerView.Adapter<CalendarInfoAdapter.CalendarViewHolder> {
    private ArrayList<CalendarEvent> items;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;
    // The diff not yet applied. A newer update or a clear drops it, so each diff starts from the
    // list shown.
    private Disposable pendingDiff = Disposable.empty();

    /**
     * An event counts as the same row when its date matches, and its shown content is unchanged
     * when actual, forecast and previous all match. For example, diffing old [d1, d2] against new
     * [d2 with a new actual, d3] gives a removal of d1, a change of d2 and an insertion of d3.
     */
    private class CalendarDiffCallback extends DiffUtil.Callback {
        private final ArrayList<CalendarEvent> oldItems;
        private final ArrayList<CalendarEvent> newItems;

        CalendarDiffCallback(ArrayList<CalendarEvent> oldItems, ArrayList<CalendarEvent> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // From updateItems the old list is never null, because an empty one is created first;
            // a null new list counts as empty.
            return oldItems != null? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null? newItems.size() : 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Date is left out here because DiffUtil only asks this for pairs already matched by
            // date. Each compared value must be non-null, since equals is called on it.
            return (oldItems.get(oldItemPosition).getActual().equals(newItems.get(newItemPosition).getActual()) &&
                    oldItems.get(oldItemPosition).getForecast().equals(newItems.get(newItemPosition).getForecast())) &&
                    oldItems.get(oldItemPosition).getPrevious().equals(newItems.get(newItemPosition).getPrevious());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getDate().equals(newItems.get(newItemPosition).getDate());
        }
    }

    static class CalendarViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView dateView;
        TextView previousView;
        TextView actualView;
        TextView forecastView;
        CalendarViewHolder(View view) {
            super(view);
            rootView = view;
            dateView = view.findViewById(R.id.date);
            previousView = view.findViewById(R.id.previous);
            actualView = view.findViewById(R.id.actual);
            forecastView = view.findViewById(R.id.forecast);
        }
    }

    public CalendarInfoAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    private CalendarEvent getItem(int position) {
        return items.get(position);
    }

    private void applyDiffResult(ArrayList<CalendarEvent> list, DiffUtil.DiffResult result) {
        // The new list goes in before dispatch, because dispatchUpdatesTo notifies this adapter
        // and RecyclerView then reads getItemCount and binds rows from items.
        items = list;
        // keep the scroll position across the update
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        } else {
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater passed in may be null; the parent's context then supplies one, once, and it
        // is reused for later holders.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout resource id from getItemViewType, so it is inflated directly.
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = inflater.inflate(viewType, parent, false);
        return new CalendarViewHolder(view);
    }

    /**
     * Swaps in an empty list and tells the list. The next updateItems then diffs from an empty
     * old list.
     */
    public void clearItems() {
        disposables.remove(pendingDiff);
        // A null list stays null, which getItemCount already reads as zero rows.
        if (items != null) items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<CalendarEvent> list) {
        // Starting from an empty list makes the first update diff as an insertion of every event.
        if (items == null) {
            items = new ArrayList<>();
        }

        // Removing the old subscription disposes it, so a diff computed against a list that is
        // about to be replaced never lands.
        disposables.remove(pendingDiff);
        disposables.add(pendingDiff =
                Single.just(new CalendarDiffCallback(items, list))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> applyDiffResult(list, result), LogUtil::logException)
        );
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        holder.dateView.setText(getItem(position).getDate());
        // An empty string shows as "-": a previous of "" reads "-", while "1.2%" reads "1.2%".
        holder.previousView.setText(getItem(position).getPrevious().equals("")? "-" : getItem(position).getPrevious());
        holder.actualView.setText(getItem(position).getActual().equals("")? "-" : getItem(position).getActual());
        holder.forecastView.setText(getItem(position).getForecast().equals("")? "-" : getItem(position).getForecast());
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the event's hashCode widened to long.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.calendar_info_list_item;
    }

}
