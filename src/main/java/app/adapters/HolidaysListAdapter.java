/*
 * Shows holidays in a RecyclerView, with one row per holiday showing its title, its country name
 * and a flag icon looked up by country code. updateItems builds a diff callback over the shown
 * list and the new one, and DiffUtil runs on the computation scheduler. applyDiffResult then
 * replaces the list on the main thread and dispatches the changes, saving and restoring the layout
 * manager's state around them. The pending subscription is kept in the owner's CompositeDisposable
 * and removed, which disposes it, before each new update. The inflater always comes from the
 * parent view's context, since the constructor takes none.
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

import app.model.Holiday;
import app.util.AppUtils;
import app.util.LogUtil;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class HolidaysListAdapter extends RecyclerView.Adapter<HolidaysListAdapter.HolidayViewHolder> {
    private ArrayList<Holiday> items;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;
    // The diff not yet applied. A newer update drops it, so each diff starts from the list shown.
    private Disposable pendingDiff = Disposable.empty();

    /**
     * Identity and contents use the same three fields: country code, date and title. A change to
     * any of them therefore shows as a removal plus an insertion, never as an in-place change. Two
     * holidays equal on all three fields are treated as one row when diffing.
     */
    private class HolidaysDiffCallback extends DiffUtil.Callback {
        private final ArrayList<Holiday> oldItems;
        private final ArrayList<Holiday> newItems;

        HolidaysDiffCallback(ArrayList<Holiday> oldItems, ArrayList<Holiday> newItems) {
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
            return (oldItems.get(oldItemPosition).getCountryCode().equals(newItems.get(newItemPosition).getCountryCode())
                    && oldItems.get(oldItemPosition).getDate().equals(newItems.get(newItemPosition).getDate())
                    && oldItems.get(oldItemPosition).getTitle().equals(newItems.get(newItemPosition).getTitle()));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return (oldItems.get(oldItemPosition).getCountryCode().equals(newItems.get(newItemPosition).getCountryCode())
                    && oldItems.get(oldItemPosition).getDate().equals(newItems.get(newItemPosition).getDate())
                    && oldItems.get(oldItemPosition).getTitle().equals(newItems.get(newItemPosition).getTitle()));
        }
    }

    static class HolidayViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        ImageView flagView;
        TextView countryView;
        HolidayViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.title);
            flagView = view.findViewById(R.id.flag);
            countryView = view.findViewById(R.id.country_name);
        }
    }

    public HolidaysListAdapter(StrongRecyclerView recyclerView, CompositeDisposable disposables) {
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    private Holiday getItem(int position) {
        return items.get(position);
    }

    private void applyDiffResult(ArrayList<Holiday> list, DiffUtil.DiffResult result) {
        // The new list is assigned before dispatch, because dispatchUpdatesTo makes RecyclerView
        // read getItemCount and bind rows from items.
        items = list;
        // keep the scroll position across the update
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No inflater is passed to the constructor, so the first holder creates one from the
        // parent's context and later holders reuse it.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout resource id from getItemViewType; attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = inflater.inflate(viewType, parent, false);
        return new HolidayViewHolder(view);
    }

    /**
     * The parameter shadows the field: this.items is the list on screen and items is the incoming
     * one, which becomes this.items once the diff lands.
     */
    public void updateItems(ArrayList<Holiday> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Removing the previous subscription disposes it, so a diff against a list about to be
        // replaced is never applied.
        disposables.remove(pendingDiff);
        disposables.add(pendingDiff =
                Single.just(new HolidaysDiffCallback(this.items, items))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> applyDiffResult(items, result), LogUtil::logException)
        );
    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holder, int position) {
        holder.titleView.setText(getItem(position).getTitle());
        holder.countryView.setText(getItem(position).getCountryName());
        // The flag is looked up from the country code, not from the displayed country name.
        AppUtils.loadFlagIcon(getItem(position).getCountryCode(), holder.flagView, true);
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the holiday's hashCode widened to long.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.holidays_list_item;
    }

}
