/*
 * Shows trading signals in a list whose adapter groups chart series by pair and timeframe, and
 * switches among four panels (list, loading, network error, empty) through a TabSwitcher. User
 * actions (pull to refresh, reload buttons, resume after a tracked change) ask the presenter to
 * refresh, and the presenter answers through showSignals, showError or showEmpty. onCreate must
 * run before onCreateView, because the adapter and timeframe button read classicView. Inside
 * onCreateView, the views and adapter are built before the presenter is initialised and before the
 * loading tab is chosen. Tab 1 stands for "load in progress", and several methods read it to avoid
 * starting a second load.
 */
package signals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.SignalsAdapter;
import app.callback.FormSubmitCallback;
import app.callback.RefreshCallback;
import app.core.ChangeTracker;
import app.lists.TimeframeNames;
import app.model.ChartSeries;
import app.model.SessionInfo;
import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.DialogFactory;
import app.util.PrefsHelper;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewSignalsRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import contract.SignalsPresenter;
import contract.SignalsScreen;
import contract.SignalsView;

import presenter.PresenterWindowFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignalsListFragment extends PresenterWindowFragment<SignalsPresenter> implements SignalsView, SwipeRefreshLayout.OnRefreshListener, SignalsScreen, RefreshCallback {

    private SwipeRefreshLayout swipeRefresh;
    private StrongRecyclerView recycler;
    private SignalsAdapter adapter;
    private View rootView;
    private TabSwitcher stateManager;
    private TextView errorTitle;
    /**
     * Read from preferences in onCreate and handed to the adapter; after that it changes only
     * through setClassicViewEnabled, which also hides or shows the timeframe button.
     */
    private boolean classicView;
    /**
     * Marked loaded in onResumed, visible in onCreateView and hidden in onDestroyView. runIfReady is tried after each
     * of the first two.
     */
    private final ConditionalTrigger loadTrigger = new ConditionalTrigger(this);
    private TextView timeframeTitle;
    private LinearLayout timeframeButton;

    /**
     * Must run after rootView is inflated; it reads the recycler from the current view and
     * attaches the adapter to it.
     */
    private void initRecycler(final LayoutInflater inflater) {
        recycler = rootView.findViewById(R.id.signalsRecyclerView);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        // Item and layout animations are off here, and predictive animations are off in the layout
        // manager below, so data updates redraw without animating.
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        SeparatorDecoration separatorDecoration = new SeparatorDecoration(null, AppUtils.dpToPx(48.0F), SeparatorDecoration.Edge.BOTTOM);
        separatorDecoration.setLastDivider(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
        recycler.addItemDecoration(separatorDecoration);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recycler.setLayoutManager(mLayoutManager);

        // The adapter is created once per fragment instance; when the view is recreated, the same
        // adapter and its data are set on the new recycler, which lets onCreateView skip the
        // loading tab.
        if (adapter == null) {
            adapter = new SignalsAdapter(getActivity(), inflater, recycler, classicView, this, getDisposables());
        }
        recycler.setAdapter(adapter);
    }

    private void initViews() {
        FrameLayout mainView = rootView.findViewById(R.id.mainSignalsView);

        timeframeButton = rootView.findViewById(R.id.timeframeButton);
        // The timeframe picker only applies to the non-classic view.
        timeframeButton.setVisibility(classicView ? View.GONE : View.VISIBLE);
        timeframeTitle = rootView.findViewById(R.id.timeframeTitle);
        timeframeButton.setOnClickListener(this::onTimeframeClick);
        // With no saved choice the timeframe key defaults to "m1", and its label comes from the
        // TimeframeNames map.
        String tf = PrefsHelper.getString("SIGNALS_TIMEFRAME", "m1");
        timeframeTitle.setText(TimeframeNames.timeframeNames().get(tf));

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode())
            swipeRefresh.setProgressBackgroundColorSchemeColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);

        LinearLayout loadingLayout = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);
        errorTitle = rootView.findViewById(R.id.error_title);
        Button reloadButton = rootView.findViewById(R.id.reload_network_button);
        reloadButton.setOnClickListener(this::onReloadClick);

        // Tab indices are fixed: 0 list, 1 loading, 2 network error, 3 empty; code elsewhere tests
        // getSelected() == 1 to mean a load is running.
        stateManager = new TabSwitcher();
        stateManager.addView(0, mainView);
        stateManager.addView(1, loadingLayout);
        stateManager.addView(2, networkErrorLayout);
        stateManager.addView(3, emptyBox);
    }

    /**
     * Only the label and the adapter's timeframe change; no new load is requested.
     */
    private void onTimeframeSelected(String pref, String value, String title) {
        timeframeTitle.setText(title);
        if (adapter != null) {
            adapter.setTimeframe(value);
        }
    }

    private void onTimeframeClick(final View view) {
        // adapter and timeframeTitle are null until onCreateView has run, so a click before that
        // does nothing.
        if (!isActivityAlive() || timeframeTitle == null || adapter == null)
            return;
        showDialog(DialogFactory.createSingleChoiceDialog(getActivity(), getResources().getString(R.string.timeframe), "SIGNALS_TIMEFRAME", TimeframeNames.timeframeNames(), (pref, value, title) -> onTimeframeSelected(pref, value, title)));
    }

    private void onEmptyRefreshClick(final View view) {
        // Shows loading first; the result arrives later through showSignals and onSignalsLoaded,
        // showError or showEmpty.
        stateManager.selectTab(1);
        getPresenter().refresh();
    }

    private void onReloadClick(final View view) {
        stateManager.selectTab(1);
        getPresenter().refresh();
    }

    @Override
    public void showSignals(LinkedHashMap<String, HashMap<String, ChartSeries>> charts) {
        // Stops the pull-to-refresh spinner if a swipe or hook started it.
        if (swipeRefresh != null && swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);

        // This replaces data but does not change tab; onSignalsLoaded selects the list tab.
        adapter.updateSignals(charts);
    }

    @Override
    public void onSignalsError() {
        if (!isActivityAlive()) {
            return;
        }
        // Reuses the network-error panel with this string resource as its title.
        showError(R.string.vote_condition_unknown);
    }

    @Override
    public void onSignalsLoaded() {
        stateManager.selectTab(0);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        if (loadTrigger != null)
            loadTrigger.setLoaded().runIfReady();
    }

    @Override
    public void onPauseHook() {
        // When the list has a vertical scroll offset, this only calls recycler.smoothScrollToPosition(0). A refresh
        // with the indicator on starts only at offset 0.
        super.onPauseHook();
        if (!isActivityAlive()) {
            return;
        }
        if (recycler != null) {
            if (recycler.computeVerticalScrollOffset() > 0) {
                recycler.smoothScrollToPosition(0);
            } else if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                getPresenter().refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }

    @Override
    public void openPairPicker(Context context, String title, SessionInfo[] sessionInfos, int selectedFilter, FormSubmitCallback formSubmitCallback) {
        if (!isActivityAlive()) {
            return;
        }
        // The picked entry is reported back through formSubmitCallback, not through this fragment.
        showDialog(DialogFactory.createRecyclerDialog(context, title, sessionInfos, selectedFilter, formSubmitCallback));
    }

    @Override
    public void onPairClicked(String pair, HashMap<String, ChartSeries> charts) {
        if (!isActivityAlive() || charts == null || pair == null) {
            return;
        }

        try {
            Intent myIntent = new Intent(getActivity(), ViewSignalsRouterActivity.class);
            myIntent.putExtra("pair", pair);
            // The series map travels as a Gson JSON string under "timeFrames", with the pair under
            // "pair"; any exception while building or starting the intent is swallowed and the
            // user stays on the list.
            myIntent.putExtra("timeFrames", new com.google.gson.Gson().toJson(charts));
            startActivity(myIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void showError(int error) {
        if (!isActivityAlive()) {
            return;
        }

        // The spinner is stopped before the error panel replaces the list, so it does not keep
        // spinning.
        if (swipeRefresh != null && swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);

        errorTitle.setText(error);
        stateManager.selectTab(2);
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();

        if (!isActivityAlive()) {
            return;
        }

        // Skipped while the loading tab is shown or a refresh spinner is running, so only one load
        // is asked for at a time.
        if (swipeRefresh != null && !swipeRefresh.isRefreshing() && stateManager.getSelected() != 1) {
            swipeRefresh.setRefreshing(true);
            getPresenter().refresh();
        }
    }

    @Override
    public void showEmpty() {
        if (!isActivityAlive()) {
            return;
        }
        stateManager.selectTab(3);
    }

    @Override
    public void refreshIfEmpty() {
        // A load is asked for only when adapter.getItemCount() reports zero, so existing data is not
        // reloaded.
        if (adapter != null && adapter.getItemCount() == 0)
            getPresenter().refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment creation; a rotation or re-creation reads the stored value again.
        classicView = PrefsHelper.getBoolean("SIGNALS_CLASSIC_VIEW", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signals_list, container, false);

        setHasOptionsMenu(true);

        initViews();
        initRecycler(inflater);
        // Runs after the views and adapter exist, because presenter callbacks write to
        // swipeRefresh, stateManager and adapter.
        getPresenter().init();

        // A kept adapter whose getItemCount() is above 0 keeps the current tab instead of showing loading.
        if (adapter.getItemCount() == 0)
            stateManager.selectTab(1);

        // Second of the two trigger conditions; if onResumed already marked it loaded, runIfReady
        // can fire now.
        loadTrigger.setVisible().runIfReady();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so that onResume returns early through its null check.
        stateManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing visibility keeps the trigger from firing while the fragment has no view.
        loadTrigger.setHidden();
    }

    public boolean setClassicViewEnabled(boolean classicViewEnabled) {
        // Returns false and changes nothing while a load runs (spinner or loading tab), before
        // views exist, or when there are no items yet to show.
        if (!isActivityAlive() || swipeRefresh == null || swipeRefresh.isRefreshing() || stateManager.getSelected() == 1 || adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        classicView = classicViewEnabled;
        timeframeButton.setVisibility(classicViewEnabled ? View.GONE : View.VISIBLE);
        adapter.setClassicMode(classicViewEnabled);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when ChangeTracker.consumeChange(4) is true and no load is already showing. It
        // also calls smoothScrollToPosition(0) when the list is scrolled.
        if (!isActivityAlive() || stateManager == null || recycler == null || !ChangeTracker.getInstance().consumeChange(4) || stateManager.getSelected() == 1)
            return;

        // Switches to loading before the request, so the getSelected() == 1 checks elsewhere see a
        // load in progress.
        stateManager.selectTab(1);
        getPresenter().refresh();
        if (recycler.computeVerticalScrollOffset() > 0)
            recycler.smoothScrollToPosition(0);
    }
}
