/*
 * Shows a paged list of Alert rows grouped under date headers, with a progress row at the end
 * until the list is marked ended. loadFirst and loadMore take a raw page and insert header items
 * with withHeaders. They then build a DiffUtil callback against the current items and compute the
 * diff on the computation scheduler. applyDiff runs on the main thread, replaces items and
 * dispatches the updates. The background steps read the shared items field and only applyDiff
 * replaces it. Clicks on alert rows report the alert id to whichever listener the constructor
 * received.
 */
package app.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.callback.ItemListCallback;
import app.util.AppUtils;
import app.util.LogUtil;
import app.model.Alert;
import app.core.AdapterUpdateBridge;
import app.contract.AnalysisListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import contract.AnalysisClickListener;

import java.util.ArrayList;

/**
 * Rows are the Alert list with date headers mixed in, plus one trailing progress row while
 * endReached is false. getItemViewType maps item type 0 to view type 0, type 1 to 1, and that extra row to 2.
 */
public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemListCallback {
    /**
     * Created in onCreateViewHolder from the parent's context when the constructor got null.
     */
    private LayoutInflater inflater;
    /**
     * Used for its context in initColors, so it must be non-null at construction, and for the
     * layout manager whose scroll state applyDiff saves and restores.
     */
    private final StrongRecyclerView recyclerView;
    /**
     * Only one of listener and clickListener is set, depending on which constructor ran; the other
     * stays null and every use checks for null.
     */
    private AnalysisListener listener;
    private AnalysisClickListener clickListener;
    /**
     * Rows as shown, headers and alerts in order; null until the first diff is applied, and while
     * null getItemCount returns 0.
     */
    private ArrayList<Alert> items;
    private final CompositeDisposable disposables;
    // The diff not yet applied. A refresh drops it, so the refresh diffs from the list shown.
    private Disposable pendingDiff = Disposable.empty();
    /**
     * While false, getItemCount adds one progress row after the last item.
     */
    private boolean endReached = false;
    /**
     * Resolved once in initColors and reused for every bound row.
     */
    private int upColor, noChangeColor, downColor;

    /**
     * Constructor for a screen that also receives decoration and scroll callbacks through
     * AnalysisListener.
     */
    public AnalysisAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, AnalysisListener listener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
        initColors();
    }

    /**
     * Constructor for a screen that only needs click reports; applyDiff then skips its listener
     * callbacks.
     */
    public AnalysisAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, AnalysisClickListener listener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.clickListener = listener;
        this.disposables = disposables;
        initColors();
    }

    // Inserts a date header item in front of every new date group
    private ArrayList<Alert> withHeaders(ArrayList<Alert> list, boolean firstLoad) {
        // Null or empty input is returned as is, so the later stages receive the same null or
        // empty list.
        if (list == null || list.size() == 0) {
            return list;
        }

        ArrayList<Alert> arrayList = new ArrayList<>();

        // A header is an Alert built from the date alone and goes in when the date differs from
        // the alert just added. Input must be grouped by date, since only the neighbouring row is
        // compared. Example: dates A, A, B become header A, a1, a2, header B, b1.
        if (firstLoad) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0 || !list.get(i).getDate().equals(arrayList.get(arrayList.size() - 1).getDate())) {
                    arrayList.add(new Alert(list.get(i).getDate()));
                    arrayList.add(list.get(i));
                } else {
                    arrayList.add(list.get(i));
                }
            }
        } else {
            // With no current rows, a later page gets its headers as a first load does.
            if (items == null || items.size() == 0) {
                return withHeaders(list, true);
            }

            // The first row of a later page is compared with the last current row, so a page
            // continuing the same date gets no second header. Example: current rows ending in date
            // A plus a page A, B give a1, header B, b1.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    if (!items.get(items.size() - 1).getDate().equals(list.get(i).getDate())) {
                        arrayList.add(new Alert(list.get(i).getDate()));
                        arrayList.add(list.get(i));
                    } else {
                        arrayList.add(list.get(i));
                    }
                } else {
                    if (!list.get(i).getDate().equals(arrayList.get(arrayList.size() - 1).getDate())) {
                        arrayList.add(new Alert(list.get(i).getDate()));
                        arrayList.add(list.get(i));
                    } else {
                        arrayList.add(list.get(i));
                    }
                }
            }
        }
        // For a later page only the page's own rows are returned; appendAsync joins them onto
        // items.
        return arrayList;
    }

    /**
     * Wraps emitDiff so DiffUtil.calculateDiff runs on the scheduler the chain subscribes on, the
     * computation one in both load paths.
     */
    private Single<Pair<DiffUtil.DiffResult, ArrayList<Alert>>> computeDiff(AnalysisDiffCallback diffCallback) {
        return Single.create(emitter -> emitDiff(diffCallback, emitter));
    }

    private Single<ArrayList<Alert>> withHeadersAsync(ArrayList<Alert> list, boolean firstLoad) {
        return Single.create(emitter -> emitWithHeaders(list, firstLoad, emitter));
    }

    private Alert getItem(int position) {
        return items.get(position);
    }

    /**
     * Emits a new list of the current items followed by the page; items itself stays unchanged
     * until applyDiff.
     */
    private Single<ArrayList<Alert>> appendAsync(ArrayList<Alert> list) {
        return Single.create(emitter -> emitAppended(list, emitter));
    }

    /**
     * Reads items when the chain reaches this step on the computation thread, so the old side of
     * the diff is the list applyDiff last installed.
     */
    private AnalysisDiffCallback buildDiffCallback(ArrayList<Alert> list) {
        return new AnalysisDiffCallback(items, list);
    }

    /**
     * Builds the same old-versus-new callback as buildDiffCallback; loadMore uses it after the
     * page has been appended.
     */
    private AnalysisDiffCallback buildDiffCallbackCopy(ArrayList<Alert> list) {
        return new AnalysisDiffCallback(items, list);
    }

    private static void emitDiff(AnalysisDiffCallback diffCallback, SingleEmitter<Pair<DiffUtil.DiffResult, ArrayList<Alert>>> emitter) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);

        // The new list travels with the result, so applyDiff installs exactly the list the diff
        // was computed for.
        emitter.onSuccess(new Pair<>(result, diffCallback.getNewItems()));
    }

    private void emitWithHeaders(ArrayList<Alert> list, boolean firstLoad, SingleEmitter<ArrayList<Alert>> emitter) {
        emitter.onSuccess(withHeaders(list, firstLoad));
    }

    private void emitAppended(ArrayList<Alert> list, SingleEmitter<ArrayList<Alert>> emitter) {
        // Copying keeps items untouched while the background chain runs.
        ArrayList<Alert> result = new ArrayList<>(items);
        result.addAll(list);
        emitter.onSuccess(result);
    }

    // Swaps in the new list and dispatches the diff while keeping the scroll position
    private void applyDiff(Pair<DiffUtil.DiffResult, ArrayList<Alert>> c) {
        // A null list counts as empty. Example: 20 rows before and 26 after set this true, while a
        // refresh that keeps 20 rows leaves it false.
        boolean populationChanged = ((items == null ? 0 : items.size()) != (c.second == null ? 0 : c.second.size()));
        // items is replaced before dispatching, so the adapter calls triggered by the diff already
        // see the new rows and the new count.
        items = c.second;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout manager state is saved before and restored after the updates, so rows
            // inserted or removed by the diff do not move the scroll position.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            c.first.dispatchUpdatesTo(new AdapterUpdateBridge(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        // clearItemDecorations fires only when the row count differs. attachScrollIfIdle fires on
        // every apply.
        if (listener != null) {
            if (populationChanged) {
                listener.clearItemDecorations();
            }
            listener.attachScrollIfIdle();
        }
    }

    /**
     * Rows match only within the same type. Headers compare by date. Alerts compare by id in
     * areItemsTheSame, and by title, time and date in areContentsTheSame. A header never matches an alert.
     */
    private static class AnalysisDiffCallback extends DiffUtil.Callback {
        private final ArrayList<Alert> newItems, oldItems;

        AnalysisDiffCallback(ArrayList<Alert> list, ArrayList<Alert> list2) {
            this.oldItems = list;
            this.newItems = list2;
        }

        @Override
        public boolean areContentsTheSame(int i, int i2) {
            return (oldItems.get(i).getItemType() == 0
                    && newItems.get(i2).getItemType() == 0)
                    ? (oldItems.get(i).getDate().equals(newItems.get(i2).getDate()))
                    : (oldItems.get(i).getItemType() == 1
                    && newItems.get(i2).getItemType() == 1)
                    && (oldItems.get(i).getTitle().equals(newItems.get(i2).getTitle())
                    && oldItems.get(i).getTime().equals(newItems.get(i2).getTime()))
                    && (oldItems.get(i).getDate().equals(newItems.get(i2).getDate()));
        }

        @Override
        public boolean areItemsTheSame(int i, int i2) {
            return (oldItems.get(i).getItemType() == 0
                    && newItems.get(i2).getItemType() == 0)
                    ? (oldItems.get(i).getDate().equals(newItems.get(i2).getDate()))
                    : (oldItems.get(i).getItemType() == 1
                    && newItems.get(i2).getItemType() == 1)
                    && (oldItems.get(i).getId().equals(newItems.get(i2).getId()));
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty, so a first load diffs from nothing and every row
            // becomes an insertion.
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }

        ArrayList<Alert> getNewItems() {
            return newItems;
        }
    }

    /**
     * Night mode is read once here, so the neutral color stays as chosen when the adapter was
     * built.
     */
    private void initColors() {
        upColor = ContextCompat.getColor(recyclerView.getContext()
                , R.color.colorAnalyticsUpTitle);
        noChangeColor = !MainApp.isNightMode() ?
                ContextCompat.getColor(recyclerView.getContext()
                        , R.color.colorAnalyticsNoChangeTitle) :
                ContextCompat.getColor(recyclerView.getContext()
                        , R.color.colorAnalyticsNoChangeTitleNight);
        downColor = ContextCompat.getColor(recyclerView.getContext()
                , R.color.colorAnalyticsDownTitle);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Holder class and view type must both agree; the progress row, type 2, passes neither
        // check and binds nothing.
        if (holder instanceof AnalysisAdapter.HeaderHolder && getItemViewType(i) == 0) {
            ((HeaderHolder) holder).titleView.setText(getItem(i).getDate());
        }

        if (holder instanceof AnalysisAdapter.AnalysisItemHolder
                && getItemViewType(i) == 1) {
            AnalysisItemHolder itemHolder = (AnalysisItemHolder) holder;
            itemHolder.titleView.setText(AppUtils.htmlToText(getItem(i).getTitle()));
            itemHolder.timeView.setText(getItem(i).getTime());
            itemHolder.typeView.setText(getItem(i).getType());
            // An empty pair hides the pair text and its divider, and rows with a pair set both
            // back to visible, since holders are reused between rows.
            if (!getItem(i).getPair().equals("")) {
                itemHolder.pairView.setText(getItem(i).getPair());
                if (itemHolder.pairView.getVisibility() != View.VISIBLE)
                    itemHolder.pairView.setVisibility(View.VISIBLE);
                if (itemHolder.typeDividerView.getVisibility() != View.VISIBLE)
                    itemHolder.typeDividerView.setVisibility(View.VISIBLE);
            } else {
                if (itemHolder.pairView.getVisibility() != View.GONE)
                    itemHolder.pairView.setVisibility(View.GONE);
                if (itemHolder.typeDividerView.getVisibility() != View.GONE)
                    itemHolder.typeDividerView.setVisibility(View.GONE);
            }
            // Codes 0, 1 and 2 map to down, no change and up; any other code leaves the title with
            // the color the holder already had.
            switch (getItem(i).getColorCode()) {
                case "0":
                    itemHolder.titleView.setTextColor(downColor);
                    break;
                case "1":
                    itemHolder.titleView.setTextColor(noChangeColor);
                    break;
                case "2":
                    itemHolder.titleView.setTextColor(upColor);
                    break;
            }

            // The click listener is replaced on every bind, so a reused holder reports the id of
            // the row it now shows.
            itemHolder.bind(getItem(i).getId(), listener, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup
            , int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        // View type 1 gives an alert row and 2 the progress row; every other value, which is 0
        // from getItemViewType, gives a header.
        switch (i) {
            case 1:
                return new AnalysisAdapter.AnalysisItemHolder(inflater.inflate(R.layout.anal_list_item, viewGroup, false));
            case 2:
                return new AnalysisAdapter.ProgressHolder(inflater.inflate(R.layout.list_progressbar, viewGroup, false));
        }

        return new AnalysisAdapter.HeaderHolder(inflater.inflate(R.layout.anal_list_header, viewGroup, false));
    }

    @Override
    public void loadFirst(ArrayList<Alert> list) {
        disposables.remove(pendingDiff);
        // Headers are added and the diff against the current items is computed off the main
        // thread, then applyDiff runs on the main thread; errors are only logged and the shown
        // list stays as it was.
        disposables.add(pendingDiff = withHeadersAsync(list, true)
                .map(this::buildDiffCallback)
                .flatMap(this::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiff, LogUtil::logException));
    }

    @Override
    public boolean isEndReached() {
        return endReached;
    }

    @Override
    public void loadMore(ArrayList<Alert> list) {
        // An empty or null page ends the list through setEndReached, which removes the progress row.
        if (list == null || list.size() == 0) {
            setEndReached(true);
            return;
        }
        // The pending reference now points to this chain, so a following loadFirst removes it. The
        // diff compares the current rows with the current rows plus the headed page.
        disposables.add(pendingDiff = withHeadersAsync(list, false)
                .flatMap(this::appendAsync)
                .map(this::buildDiffCallbackCopy)
                .flatMap(this::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiff, LogUtil::logException));
    }

    @Override
    public void setEndReached(boolean loadingEnded) {
        // Only the change from not ended to ended with rows present notifies; the progress row
        // sits at position items.size(), for example 12 when there are 12 rows.
        if (!endReached && loadingEnded && items != null && items.size() > 0) {
            notifyItemRemoved(items.size());
        }
        endReached = loadingEnded;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        // Example: 8 rows while still loading give a count of 9, the last being the progress row.
        return items.size() + (endReached ? 0 : 1);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last item is the progress row; item types other than 0 and 1 are
        // shown as alerts.
        if (position >= items.size()) {
            return 2;
        } else if (getItem(position).getItemType() == 0) {
            return 0;
        } else if (getItem(position).getItemType() == 1) {
            return 1;
        }
        return 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;

        HeaderHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.title);
        }
    }

    static class ProgressHolder extends RecyclerView.ViewHolder {
        View root;

        ProgressHolder(View view) {
            super(view);
            root = view;
        }
    }

    static class AnalysisItemHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView, timeView, typeView, pairView, typeDividerView;
        ProgressBar progressBar;

        AnalysisItemHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.title);
            pairView = view.findViewById(R.id.pair);
            timeView = view.findViewById(R.id.time);
            typeView = view.findViewById(R.id.type);
            typeDividerView = view.findViewById(R.id.typeDivider);
            progressBar = view.findViewById(R.id.progressBar1);
        }

        void bind(String id, AnalysisListener listener, AnalysisClickListener clickListener) {
            root.setOnClickListener(v -> onItemClick(listener, id, clickListener, v));
        }

        /**
         * When both listeners are set, both are called with the alert id.
         */
        private static void onItemClick(AnalysisListener listener, String id, AnalysisClickListener clickListener, View v) {
            if (listener != null) {
                listener.onItemClicked(id);
            }
            if (clickListener != null) {
                clickListener.onItemClicked(id);
            }
        }
    }
}
