/*
 * Shows video courses in a numbered RecyclerView list and passes row clicks to a
 * VideoCourseListener. updateItems builds a Single whose subscription runs on the computation
 * scheduler, numbers the incoming list in place and emits a diff callback over the shown and new
 * lists. computeDiff then runs DiffUtil and pairs the result with the new list, and
 * applyDiffResult takes that pair on the main thread. The pending subscription sits in the owner's
 * CompositeDisposable and is removed, and thereby disposed, before each new one. The counter in a
 * row is the number set during the diff, not the adapter position.
 */
package app.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.util.AppUtils;

import java.util.ArrayList;

import app.model.CalendarEvent2;

import app.core.AdapterUpdateBridge;
import cylatec.contract.VideoCourseListener;
import app.util.LogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Numbered list of video courses. Clicks go to the listener, and a change in item count after an
 * update calls updateItemDecoration.
 */
public class CylaTecAdapter extends RecyclerView.Adapter<CylaTecAdapter.VideoCourseViewHolder> {
    private ArrayList<CalendarEvent2> items;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final VideoCourseListener listener;
    private final CompositeDisposable disposables;
    // The diff not yet applied. A newer update drops it, so each diff starts from the list shown.
    private Disposable pendingDiff = Disposable.empty();

    /**
     * Rows match by id, and contents also compare the assigned number, so a course that moves gets
     * a new number and is reported as changed. For example, going from [X, Y] to [W, X, Y] inserts
     * W and changes X (1 to 2) and Y (2 to 3), which rebinds their counters.
     */
    private class CylaTecDiffCallback extends DiffUtil.Callback {
        private final ArrayList<CalendarEvent2> oldItems;
        private final ArrayList<CalendarEvent2> newItems;

        CylaTecDiffCallback(ArrayList<CalendarEvent2> oldItems, ArrayList<CalendarEvent2> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        /**
         * Read by computeDiff, so the emitted pair carries the same list the diff was built from.
         */
        public ArrayList<CalendarEvent2> getNewItems() {
            return newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems != null? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null? newItems.size() : 0;
        }

        /**
         * Contents compare title, description and the number written in emitDiff.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return (oldItems.get(oldItemPosition).getTitle().equals(newItems.get(newItemPosition).getTitle())
                    && oldItems.get(oldItemPosition).getNumber() == newItems.get(newItemPosition).getNumber()
                    && oldItems.get(oldItemPosition).getDescription().equals(newItems.get(newItemPosition).getDescription()));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
        }
    }

    static class VideoCourseViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView counterView;
        VideoCourseViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.title);
            counterView = view.findViewById(R.id.counter);
        }

        private static void onItemClicked(VideoCourseListener listener, CalendarEvent2 item, View view) {
            listener.openCourse(item);
        }

        /**
         * Each bind replaces the row's click handler, so a recycled view opens the course it now
         * shows rather than the one it showed before.
         */
        void bind(CalendarEvent2 item, VideoCourseListener listener) {
            rootView.setOnClickListener(view -> {
                onItemClicked(listener, item, view);
            });
        }
    }

    public CylaTecAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, VideoCourseListener listener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    private Single<CylaTecDiffCallback> buildDiffObservable(ArrayList<CalendarEvent2> list) {
        // Deferred with Single.create so that the numbering in emitDiff runs on the subscribing
        // thread, which subscribeOn in updateItems sets to the computation scheduler.
        return Single.create(emitter -> emitDiff(list, emitter));
    }

    private CalendarEvent2 getItem(int position) {
        return items.get(position);
    }

    private static Pair computeDiff(CylaTecDiffCallback callback) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        // The raw Pair holds the DiffResult first and the new list second; applyDiffResult casts
        // by that order.
        return new Pair(result, callback.getNewItems());
    }

    private void applyDiffResult(ArrayList<CalendarEvent2> list, Pair pair) {
        // Both counts are taken before items is replaced, with null counted as zero. Going from 5
        // to 6 courses calls updateItemDecoration; going from 5 to 5 with changed titles does not.
        boolean updated = (items == null? 0 : items.size()) != (list == null? 0 : list.size());
        // pair.second is the same list as the list argument, so the shown data and the size check
        // refer to one list.
        items = (ArrayList<CalendarEvent2>) pair.second;
        // keep the scroll position across the update
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            ((DiffUtil.DiffResult) pair.first).dispatchUpdatesTo(new AdapterUpdateBridge(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        if (updated) {
            listener.updateItemDecoration();
        }
    }

    /**
     * The list must be non-null, because size() is read. The numbers are written into the items of
     * the list passed to updateItems, so that list is changed in place.
     */
    private void emitDiff(ArrayList<CalendarEvent2> list, SingleEmitter<CylaTecDiffCallback> emitter) {
        // number the courses from 1 before diffing
        if (list.size() > 0) {
            for (int i = 0, number = 1; i < list.size(); i++, number++) {
                list.get(i).setNumber(number);
            }
        }
        // items is read when the subscription runs, so the diff starts from the list shown at that
        // moment.
        emitter.onSuccess(new CylaTecDiffCallback(items, list));
    }

    @Override
    public VideoCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no inflater given, one is taken from the parent's context and kept for later
        // holders.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(viewType, parent, false);
        return new VideoCourseViewHolder(view);
    }

    public void updateItems(ArrayList<CalendarEvent2> list) {
        if (items == null) {
            items = new ArrayList<>();
        }

        disposables.remove(pendingDiff);
        // The previous subscription is removed, which disposes it, before the new one is stored,
        // so only the latest list's diff reaches applyDiffResult.
        disposables.add(pendingDiff = buildDiffObservable(list)
                .map(CylaTecAdapter::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiffResult(list, result), LogUtil::logException)
        );
    }

    @Override
    public void onBindViewHolder(VideoCourseViewHolder holder, int position) {
        // Titles may hold HTML, which is turned into plain text before display.
        holder.titleView.setText(AppUtils.htmlToText(getItem(position).getTitle()));
        // Shows the number set in emitDiff, so the third course in the list shows 3.
        holder.counterView.setText(String.valueOf(getItem(position).getNumber()));
        holder.bind(getItem(position), listener);
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.video_courses_list_item;
    }

}
