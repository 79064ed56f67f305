/*
 * Shows trading signals grouped by pair in one of two modes. List mode has a title row followed by
 * one row per pair with the recommendation for the chosen timeframe. Classic mode has a single row
 * with one selected pair across seven timeframes, plus a nested horizontal list fed by one shared
 * SignalsInfoAdapter. New snapshots and timeframe changes are diffed with DiffUtil on an io thread
 * and applied on the main thread, with list positions shifted by one for the title row. The
 * selected pair and timeframe start from stored preferences, and results and errors go to the
 * SignalsScreen callback.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.callback.HolderIndexCallback;

import app.util.AppUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;

import app.core.AdapterUpdateBridge;

import app.model.ChartSeries;
import app.model.SessionInfo;

import contract.SignalsScreen;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements HolderIndexCallback so that a classic row's picker button can call showPairPicker on
 * this adapter.
 */
public class SignalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HolderIndexCallback {

    private final StrongRecyclerView recyclerView;
    private final int upColor;
    private final int neutralColor;
    private final int downColor;
    /**
     * View type of a pair row; the title row uses 0x002 and the classic row 0xE4, and
     * onCreateViewHolder picks the layout from these three values.
     */
    private final int itemViewType = 0x001;
    private ComponentActivity activity;
    private LayoutInflater inflater;

    private boolean classicMode;
    /**
     * Keys of signalsByPair in insertion order, rebuilt with each applied snapshot.
     */
    private String[] pairNames;
    private SignalsInfoAdapter pairAdapter;

    private String selectedPair;
    private String timeframe;
    private final SignalsScreen callback;

    /**
     * Current snapshot, mapping pair key to timeframe key to signal; it stays null until the first
     * non-empty updateSignals is applied, which keeps getItemCount at 0.
     */
    private LinkedHashMap<String, HashMap<String, ChartSeries>> signalsByPair;
    /**
     * Owned by the caller; each diff subscription is added here, so disposing it cancels diffs
     * that are still pending.
     */
    private final CompositeDisposable disposables;

    public SignalsAdapter(ComponentActivity activity, LayoutInflater inflater, StrongRecyclerView recyclerView, boolean classicMode, SignalsScreen callback, CompositeDisposable disposables) {
        this.activity = activity;
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.classicMode = classicMode;

        this.callback = callback;

        this.disposables = disposables;
        // Restores the pair last chosen in the picker; onPairSelected writes the same key.
        this.selectedPair = PrefsHelper.getString("SIGNALS_PICKER_PAIR", PrefsHelper.getDefaultPair());

        if (this.timeframe == null) {
            // Falls back to m1 when no timeframe was stored.
            this.timeframe = PrefsHelper.getString("SIGNALS_TIMEFRAME", "m1");
        }

        this.upColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle);
        // Only the neutral color differs between the day and night themes.
        this.neutralColor = !MainApp.isNightMode()
                ? ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle)
                : ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitleNight);
        this.downColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Pair row: flags and title come from the pair's first signal, then the label shows the
        // recommendation for the current timeframe.
        if (holder instanceof PairViewHolder && this.getItemViewType(position) == itemViewType) {

            PairViewHolder d = (PairViewHolder) holder;

            if (this.getPairSignals(position) != null && this.getPairSignals(position).size() > 0) {
                // Whichever timeframe entry comes first in the HashMap's iteration order supplies
                // the title and symbol used for the flags and the row title.
                ChartSeries signal = this.getPairSignals(position).entrySet().iterator().next().getValue();
                AppUtils.loadFlagOrPair(signal.getTitle(), signal.getSymbol(), d.pairLeftImage, d.pairRightImage);

                // A pair with no signal for the current timeframe hides its label, and also keeps
                // the favourite mark from its previous binding.
                if (this.getPairSignals(position).containsKey(timeframe)) {
                    if (d.recommendation.getVisibility() != View.VISIBLE) {
                        d.recommendation.setVisibility(View.VISIBLE);
                    }
                    d.favourite.setVisibility(this.getPairSignals(position).get(timeframe).isFavourite() ? View.VISIBLE : View.GONE);

                    // Lowercased so matching ignores case; the active checks come first because an
                    // active value also contains buy or sell. Example: "Active Sell" becomes
                    // "active sell", takes the second branch and shows active_sell in downColor.
                    String rec = this.getPairSignals(position).get(timeframe).getRecommendation().toLowerCase();

                    if (rec.contains("active") && rec.contains("buy")) {
                        d.recommendation.setText(d.recommendation.getResources().getString(R.string.active_buy));
                        d.recommendation.setTextColor(this.upColor);
                    } else if (rec.contains("active") && rec.contains("sell")) {
                        d.recommendation.setText(d.recommendation.getResources().getString(R.string.active_sell));
                        d.recommendation.setTextColor(this.downColor);
                    } else if (!rec.contains("active") && rec.contains("buy")) {
                        d.recommendation.setText(d.recommendation.getResources().getString(R.string.buy));
                        d.recommendation.setTextColor(this.upColor);
                    } else if (!rec.contains("active") && rec.contains("sell")) {
                        d.recommendation.setText(d.recommendation.getResources().getString(R.string.sell));
                        d.recommendation.setTextColor(this.downColor);
                    } else if (rec.contains("neutral")) {
                        d.recommendation.setText(d.recommendation.getResources().getString(R.string.neutral));
                        d.recommendation.setTextColor(this.neutralColor);
                    }
                } else {
                    if (d.recommendation.getVisibility() != View.GONE) {
                        d.recommendation.setVisibility(View.GONE);
                    }
                }
                d.title.setText(signal.getTitle());
            } else {
                // With no signals for the pair, the map key itself serves as the title.
                d.title.setText(this.getPairName(position));
            }

            // The click is rebound on every bind, so it carries this bind's map and timeframe.
            d.bindPair(this.getPairSignals(position), this.timeframe, this.callback);
        }

        // Classic row: uses the selected pair, or the first key in insertion order if the snapshot
        // lacks it; an empty snapshot yields an empty key, which finds no map and leaves the row
        // unbound.
        if (holder instanceof ClassicViewHolder && this.getItemViewType(position) == 0xE4) {
            ClassicViewHolder d = (ClassicViewHolder) holder;

            d.headerView.setVisibility(View.GONE);
            String pair;
            if (this.signalsByPair.containsKey(this.selectedPair)) {
                pair = this.selectedPair;
            } else {
                String[] pairs = this.signalsByPair.keySet().toArray(new String[0]);
                pair = pairs != null && pairs.length > 0 ? pairs[0] : "";
            }
            Map<String, ChartSeries> pairSignals = this.signalsByPair.get(pair);
            if (pairSignals == null) {
                return;
            }

            if (pairSignals.containsKey("m1")) {
                d.pairTitle.setText(pairSignals.get("m1").getTitle());
            }

            setupClassicList(d);

            // The seven lookups have no null check, so the chosen pair's map must hold m1, m5,
            // m15, m30, h1, h4 and d1 entries.
            setRecommendation(pairSignals.get("m1").getRecommendation(), d.m1Recommendation);
            setRecommendation(pairSignals.get("m5").getRecommendation(), d.m5Recommendation);
            setRecommendation(pairSignals.get("m15").getRecommendation(), d.m15Recommendation);
            setRecommendation(pairSignals.get("m30").getRecommendation(), d.m30Recommendation);
            setRecommendation(pairSignals.get("h1").getRecommendation(), d.h1Recommendation);
            setRecommendation(pairSignals.get("h4").getRecommendation(), d.h4Recommendation);
            setRecommendation(pairSignals.get("d1").getRecommendation(), d.d1Recommendation);

            // The picker button reports this row's position and holder back through
            // showPairPicker.
            d.bindPickerButton(position, this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0x001) {
            return new PairViewHolder(inflater.inflate(R.layout.signals_list_item, parent, false));
        } else if (viewType == 0xE4) {
            return new ClassicViewHolder(inflater.inflate(R.layout.signals_classic_view, parent, false));
        } else {
            return new TitleViewHolder(inflater.inflate(R.layout.signals_title_item, parent, false));
        }
    }

    public void updateSignals(LinkedHashMap<String, HashMap<String, ChartSeries>> signalsByPair) {
        // A null or empty snapshot is ignored, so the current rows stay as they are.
        if (signalsByPair == null || signalsByPair.size() == 0) {
            return;
        }
        // The diff against the current snapshot runs on an io thread; applyDiff swaps the snapshot
        // in on the main thread, so bindings read the old data until the matching notifications
        // are sent.
        disposables.add(Single.just(new SnapshotDiff(this.signalsByPair, signalsByPair))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diff -> this.applyDiff(signalsByPair, diff), this::onDiffError));
    }

    public void setClassicMode(boolean classicMode) {
        this.classicMode = classicMode;
        // A mode change alters the item count and view types, so every row is rebound.
        notifyDataSetChanged();
        // applyDiff feeds the nested list only in classic mode, so entering it pushes the selected
        // pair's signals again.
        if (this.classicMode && this.pairAdapter != null && this.signalsByPair != null) {
            this.pairAdapter.updateIndicators(this.signalsByPair.get(this.selectedPair));
        }
    }

    public void setTimeframe(String timeframe) {
        String old = this.timeframe;
        this.timeframe = timeframe;

        // Rows are diffed between the old and new timeframe over the same snapshot; before the
        // first snapshot nothing is notified, and the new timeframe is simply used at the next
        // bind.
        if (this.signalsByPair != null && this.signalsByPair.size() > 0) {
            disposables.add(Single.just(new TimeframeDiff(this.signalsByPair, old, timeframe))
                    .map(DiffUtil::calculateDiff)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyTimeframeDiff, LogUtil::logException));
        }
    }

    @Override
    public void showPairPicker(int position, RecyclerView.ViewHolder holder) {
        ClassicViewHolder classicHolder = (ClassicViewHolder) holder;
        if (this.signalsByPair == null || this.signalsByPair.size() == 0) {
            return;
        }

        // Index of the session to mark in the picker; it stays 0 when no pair matches.
        int selectedSession = 0;

        SessionInfo[] sessions = new SessionInfo[this.signalsByPair.size()];
        String[] keys = this.signalsByPair.keySet().toArray(new String[0]);

        // Builds one SessionInfo per pair in key order from the pair's m1 signal, so each non-null
        // pair needs an m1 entry; a null map leaves its slot null. The last pair whose m1 symbol
        // equals selectedPair becomes selectedSession.
        for (int i = 0; keys.length > i; i++) {
            if (this.signalsByPair.get(keys[i]) != null) {
                sessions[i] = new SessionInfo(this.signalsByPair.get(keys[i]).get("m1").getSymbol(),
                        this.signalsByPair.get(keys[i]).get("m1").getTitle(),
                        this.signalsByPair.get(keys[i]).get("m1").getSymbol(),
                        this.signalsByPair.get(keys[i]).get("m1").getSymbol().equals(this.selectedPair));
                if (sessions[i].isLoggedIn()) {
                    selectedSession = i;
                }
            }
        }
        // Marks the chosen index even when nothing matched. Example: keys EURUSD and GBPUSD with
        // selectedPair XAUUSD match nothing, so entry 0 is marked and passed as the selection.
        sessions[selectedSession].setLoggedIn(true);

        if (this.callback != null) {
            this.callback.openPairPicker(classicHolder.rootView.getContext(), classicHolder.rootView.getResources().getString(R.string.signals), sessions, selectedSession, this::onPairSelected);
        }
    }

    private void onPairSelected(String oldKey, String pair, String label) {
        // Picking the pair already shown does nothing.
        if (this.selectedPair.equals(pair)) {
            return;
        }

        this.selectedPair = pair;
        if (this.pairAdapter != null) {
            this.pairAdapter.updateIndicators(this.signalsByPair.get(this.selectedPair));
        }
        // Position 0 is the single classic row; the preference write lets the next adapter start
        // on this pair.
        notifyItemChanged(0);
        PrefsHelper.putString("SIGNALS_PICKER_PAIR", this.selectedPair);
    }

    private void applyTimeframeDiff(DiffUtil.DiffResult diff) {
        // A timeframe diff keeps the same snapshot, so the updates are dispatched with nothing to
        // swap first.
        diff.dispatchUpdatesTo(new AdapterUpdateBridge(this) {
            // In list mode position 0 holds the title row.
            @Override
            public int mapPosition(int position) {
                return !classicMode ? position + 1 : position;
            }
        });
    }

    private void applyDiff(LinkedHashMap<String, HashMap<String, ChartSeries>> signalsByPair, DiffUtil.DiffResult diff) {
        // The snapshot and its key array change together before any notification, because binding
        // reads pairNames by position.
        this.signalsByPair = signalsByPair;
        this.pairNames = this.signalsByPair.keySet().toArray(new String[this.signalsByPair.size()]);

        // Without a layout manager the snapshot still changes, but no change notifications are
        // sent.
        // Classic mode has its single row only, so it is rebound whole.
        if (this.classicMode) {
            notifyDataSetChanged();
        } else if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            // The layout manager's state is saved before the dispatch and restored after it, so
            // the list returns to its saved scroll state once the changes are applied.
            Parcelable recyclerViewState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            diff.dispatchUpdatesTo(new AdapterUpdateBridge(this) {
                // In list mode position 0 holds the title row.
                @Override
                public int mapPosition(int position) {
                    return !classicMode ? position + 1 : position;
                }
            });
            this.recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        // The nested list receives the selected pair's new signals only in classic mode.
        if (this.classicMode && this.pairAdapter != null) {
            this.pairAdapter.updateIndicators(this.signalsByPair.get(this.selectedPair));
        }

        if (this.callback != null) {
            // Sent after the rows are updated, in either mode, including when no layout manager
            // was present.
            this.callback.onSignalsLoaded();
        }
    }

    private void onDiffError(Throwable error) {
        LogUtil.logException(error);
        if (this.callback != null) {
            this.callback.onSignalsError();
        }
    }

    private HashMap<String, ChartSeries> getPairSignals(int position) {
        // Position 0 is the title row, so position p maps to key p - 1; with pairs [A, B],
        // position 2 reads B.
        return this.signalsByPair.get(this.pairNames[position - 1]);
    }

    private String getPairName(int position) {
        return this.pairNames[position - 1];
    }

    /**
     * Called on every classic bind; the checks on decoration count, layout manager and adapter
     * stop repeated binds from stacking decorations or replacing the nested list's setup.
     */
    private void setupClassicList(ClassicViewHolder holder) {
        holder.recyclerLayout.setPadding(0, AppUtils.dpToPx(8.0F), 0, 0);
        holder.recyclerLayout.setHasFixedSize(false);
        holder.recyclerLayout.setVerticalScrollBarEnabled(false);
        holder.recyclerLayout.setItemAnimator(null);
        holder.recyclerLayout.setLayoutAnimation(null);
        holder.recyclerLayout.setClipToPadding(false);
        holder.recyclerLayout.setNestedScrollingEnabled(false);

        if (holder.recyclerLayout.getItemDecorationCount() == 0) {
            SeparatorDecoration separator = new SeparatorDecoration(null, AppUtils.dpToPx(20.0F), SeparatorDecoration.Edge.RIGHT);
            holder.recyclerLayout.addItemDecoration(separator);
        }

        if (holder.recyclerLayout.getLayoutManager() == null) {
            // A horizontal layout with predictive animations turned off, alongside the null item
            // animator set above.
            LinearLayoutManager layout = new LinearLayoutManager(holder.rootView.getContext(), RecyclerView.HORIZONTAL, false) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            holder.recyclerLayout.setLayoutManager(layout);
        }


        // One SignalsInfoAdapter for this adapter, seeded with the selected pair at the first
        // classic bind and later fed through updateIndicators.
        if (this.pairAdapter == null) {
            this.pairAdapter = new SignalsInfoAdapter(this.signalsByPair.get(this.selectedPair));
        }

        // A recycled classic row already holds the shared adapter, so it is not set again.
        if (holder.recyclerLayout.getAdapter() == null) {
            holder.recyclerLayout.setAdapter(this.pairAdapter);
        }
    }

    private void setRecommendation(String value, TextView view) {
        // Uses the same word mapping as the pair row's label and resolves colors on each call;
        // text matching none of the words leaves the view as it was.
        value = value.toLowerCase();
        if (value.contains("active") && value.contains("buy")) {
            view.setText(recyclerView.getContext().getResources().getString(R.string.active_buy));
            view.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle));
        } else if (value.contains("active") && value.contains("sell")) {
            view.setText(recyclerView.getContext().getResources().getString(R.string.active_sell));
            view.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle));
        } else if (!value.contains("active") && value.contains("buy")) {
            view.setText(recyclerView.getContext().getResources().getString(R.string.buy));
            view.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle));
        } else if (!value.contains("active") && value.contains("sell")) {
            view.setText(recyclerView.getContext().getResources().getString(R.string.sell));
            view.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle));
        } else if (value.contains("neutral")) {
            view.setText(recyclerView.getContext().getResources().getString(R.string.neutral));
            view.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle));
        }
    }

    @Override
    public long getItemId(int position) {
        // The single classic row gets id 0; list rows take the hash of their pair's map, which
        // depends on that map's entries.
        if (this.classicMode) {
            return 0x000;
        } else {
            return this.getPairSignals(position).hashCode();
        }
    }

    @Override
    public int getItemCount() {
        if (this.signalsByPair == null) {
            return 0;
        }
        if (this.classicMode) {
            return 1;
        }
        // One extra row for the title at position 0.
        return this.signalsByPair.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.classicMode) {
            return 0xE4;
        } else if (position == 0) {
            return 0x002;
        } else {
            return this.itemViewType;
        }
    }

    /**
     * Holds only its static layout; onBindViewHolder sets nothing on it.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ClassicViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout headerView;
        TextView pairTitle;
        StrongRecyclerView recyclerLayout;
        TextView m1Recommendation;
        TextView m5Recommendation;
        TextView m15Recommendation;
        TextView m30Recommendation;
        TextView h1Recommendation;
        TextView h4Recommendation;
        TextView d1Recommendation;
        FrameLayout metatraderButtonWrapper;
        LinearLayout pickerButton;

        ClassicViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.headerView = itemView.findViewById(R.id.signals_header_view);
            this.pairTitle = itemView.findViewById(R.id.signalsPickerPairTitle);
            this.pickerButton = itemView.findViewById(R.id.signalsPickerButton);
            this.recyclerLayout = itemView.findViewById(R.id.recycler_layout);
            this.metatraderButtonWrapper = itemView.findViewById(R.id.metatraderButtonWrapper);
            this.m1Recommendation = itemView.findViewById(R.id.m1_rec);
            this.m5Recommendation = itemView.findViewById(R.id.m5_rec);
            this.m15Recommendation = itemView.findViewById(R.id.m15_rec);
            this.m30Recommendation = itemView.findViewById(R.id.m30_rec);
            this.h1Recommendation = itemView.findViewById(R.id.h1_rec);
            this.h4Recommendation = itemView.findViewById(R.id.h4_rec);
            this.d1Recommendation = itemView.findViewById(R.id.d1_rec);
        }

        /**
         * Replaces the previous listener on each bind, so the position reported is the one from
         * this bind.
         */
        void bindPickerButton(int position, HolderIndexCallback callback) {
            this.pickerButton.setOnClickListener(v -> this.onPickerClick(callback, position, v));
        }

        private void onPickerClick(HolderIndexCallback callback, int position, View v) {
            callback.showPairPicker(position, this);
        }
    }

    static class PairViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView favourite;
        TextView title;
        ImageView pairLeftImage;
        ImageView pairRightImage;
        TextView recommendation;

        PairViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.favourite = itemView.findViewById(R.id.favourite);
            this.title = itemView.findViewById(R.id.title);
            this.pairLeftImage = itemView.findViewById(R.id.pairLeftImage);
            this.pairRightImage = itemView.findViewById(R.id.pairRightImage);
            this.recommendation = itemView.findViewById(R.id.recommendation);
        }

        void bindPair(HashMap<String, ChartSeries> pairSignals, String timeframe, SignalsScreen callback) {
            this.rootView.setOnClickListener(v -> onItemClick(callback, pairSignals, timeframe, v));
        }

        private static void onItemClick(SignalsScreen callback, HashMap<String, ChartSeries> pairSignals, String timeframe, View v) {
            // A pair without a signal for the timeframe has nothing to open.
            if (callback != null && pairSignals != null && pairSignals.get(timeframe) != null) {
                callback.onPairClicked(pairSignals.get(timeframe).getTitle(), pairSignals);
            }
        }
    }

    /**
     * For each pair in one snapshot, compares its signal under the old timeframe with its signal
     * under the new one; both lists hold the same pairs in the same order.
     */
    private class TimeframeDiff extends DiffUtil.Callback {
        private final LinkedHashMap<String, HashMap<String, ChartSeries>> oldSignals;
        private final String oldTimeframe;
        private final String newTimeframe;
        private final String[] pairNames;

        TimeframeDiff(LinkedHashMap<String, HashMap<String, ChartSeries>> signals, String oldTimeframe, String newTimeframe) {

            this.oldTimeframe = oldTimeframe;
            this.newTimeframe = newTimeframe;
            this.oldSignals = signals;

            this.pairNames = signals != null ? signals.keySet().toArray(new String[signals.size()]) : new String[0];
        }

        /**
         * Both lookups use the same snapshot and key array, and only the timeframe key differs.
         */
        private ChartSeries getNewSignal(int newItemPosition) {
            return this.oldSignals.get(this.pairNames[newItemPosition]).get(this.newTimeframe);
        }

        private ChartSeries getOldSignal(int oldItemPosition) {
            return this.oldSignals.get(this.pairNames[oldItemPosition]).get(this.oldTimeframe);
        }

        @Override
        public int getNewListSize() {
            return this.oldSignals != null ? this.oldSignals.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return this.oldSignals != null ? this.oldSignals.size() : 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A pair may lack either timeframe; its row then hides the label.
            if (this.getNewSignal(newItemPosition) == null || this.getOldSignal(oldItemPosition) == null) {
                // Both null counts as the same; one null counts as changed, so a label that
                // appears or disappears is rebound.
                return this.getNewSignal(newItemPosition) == this.getOldSignal(oldItemPosition);
            }
            // With both signals present, a row is rebound only when the recommendation text
            // differs.
            return this.getNewSignal(newItemPosition).getRecommendation().equals(this.getOldSignal(oldItemPosition).getRecommendation());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (this.getNewSignal(newItemPosition) == null || this.getOldSignal(oldItemPosition) == null) {
                // When either signal is missing, identity falls back to the pair key.
                return this.pairNames[newItemPosition].equals(this.pairNames[oldItemPosition]);
            }
            // With both present, a pair is the same item when symbol and title both match.
            return this.getNewSignal(newItemPosition).getSymbol().equals(this.getOldSignal(oldItemPosition).getSymbol()) &&
                    this.getNewSignal(newItemPosition).getTitle().equals(this.getOldSignal(oldItemPosition).getTitle());
        }
    }

    /**
     * Compares the current snapshot with a new one under the timeframe current at creation; pairs
     * may be added, removed or reordered between the two.
     */
    private class SnapshotDiff extends DiffUtil.Callback {
        private final LinkedHashMap<String, HashMap<String, ChartSeries>> oldSignals;
        private final LinkedHashMap<String, HashMap<String, ChartSeries>> newSignals;
        private final String[] newPairNames;
        private final String[] oldPairNames;
        /**
         * Captured once, so a setTimeframe call made while the diff runs does not change what it
         * compares.
         */
        private final String timeframe = SignalsAdapter.this.timeframe;

        SnapshotDiff(LinkedHashMap<String, HashMap<String, ChartSeries>> signalsByPair, LinkedHashMap<String, HashMap<String, ChartSeries>> signals) {
            this.newSignals = signals;
            this.oldSignals = signalsByPair;

            // Keys are taken in each map's insertion order, and diff positions index into these
            // arrays.
            this.newPairNames = signalsByPair != null ? signals.keySet().toArray(new String[signals.size()]) : new String[0];
            this.oldPairNames = signalsByPair != null ? signalsByPair.keySet().toArray(new String[signalsByPair.size()]) : new String[0];
        }

        private ChartSeries getNewSignal(int newItemPosition) {
            // Reads the timeframe taken on the main thread when the diff was made.
            return this.newSignals.get(this.newPairNames[newItemPosition]).get(timeframe);
        }

        private ChartSeries getOldSignal(int oldItemPosition) {
            return this.oldSignals.get(this.oldPairNames[oldItemPosition]).get(timeframe);
        }

        @Override
        public int getNewListSize() {
            return this.newSignals != null ? this.newSignals.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return this.oldSignals != null ? this.oldSignals.size() : 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A pair may lack the timeframe; its row then hides the label.
            if (this.getNewSignal(newItemPosition) == null || this.getOldSignal(oldItemPosition) == null) {
                // As in TimeframeDiff, the two count as equal only when both are null.
                return this.getNewSignal(newItemPosition) == this.getOldSignal(oldItemPosition);
            }
            // Recommendation, title, direction and favourite flag are compared, and a difference
            // in any of them rebinds the row.
            return this.getNewSignal(newItemPosition).getRecommendation().equals(this.getOldSignal(oldItemPosition).getRecommendation()) &&
                    this.getNewSignal(newItemPosition).getTitle().equals(this.getOldSignal(oldItemPosition).getTitle()) &&
                    this.getNewSignal(newItemPosition).getDirection().equals(this.getOldSignal(oldItemPosition).getDirection()) &&
                    this.getNewSignal(newItemPosition).isFavourite() == this.getOldSignal(oldItemPosition).isFavourite();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (this.getNewSignal(newItemPosition) == null || this.getOldSignal(oldItemPosition) == null) {
                // Falls back to the pair keys when either snapshot lacks the timeframe.
                return this.newPairNames[newItemPosition].equals(this.oldPairNames[oldItemPosition]);
            }
            // Matching on price as well means a pair whose price moved counts as a different item,
            // so DiffUtil reports it as removed and inserted rather than changed.
            return this.getNewSignal(newItemPosition).getSymbol().equals(this.getOldSignal(oldItemPosition).getSymbol()) &&
                    this.getNewSignal(newItemPosition).getPrice().equals(this.getOldSignal(oldItemPosition).getPrice());
        }
    }
}
