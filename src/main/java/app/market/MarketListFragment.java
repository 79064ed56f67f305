/*
 * Shows a list of MarketShare rows inside a swipe-to-refresh container and switches between four
 * panels: the list, a loading bar, a network error view and an empty box. onCreateView builds the
 * views and the adapter. The presenter's refresh() then leads to showMarkets, showError or
 * showEmpty, and each of these picks a panel by index. A swipe, the two retry buttons, onPauseHook
 * and onResume all end in getPresenter().refresh(). A ConditionalTrigger is told when the view is
 * created or destroyed and when onResumed runs, and runIfReady is called after setVisible and
 * setLoaded.
 */
package app.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.MarketAdapter;
import app.callback.RefreshCallback;
import app.core.ChangeTracker;
import app.model.MarketShare;
import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import java.util.ArrayList;

import app.contract.MarketListPresenterContract;
import app.contract.MarketListRefreshable;
import app.contract.MarketListView;

import presenter.PresenterWindowFragment;

public class MarketListFragment extends PresenterWindowFragment<MarketListPresenterContract>
        implements MarketListView, MarketListRefreshable, SwipeRefreshLayout.OnRefreshListener,
        RefreshCallback {

    /**
     * Kept across view recreation because setupRecyclerView builds it only when null, so rows from
     * an earlier view stay and the empty check in onCreateView sees them.
     */
    private MarketAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private StrongRecyclerView recyclerView;
    /**
     * Fixed panel indices, set in setupViews: 0 list, 1 loading bar, 2 network error, 3 empty box.
     * It is nulled in onDestroy, which is why onResume checks it.
     */
    private TabSwitcher stateLayout;
    private TextView errorTitle;
    /**
     * Built with this fragment and fed setVisible, setLoaded and setHidden from the lifecycle
     * callbacks below.
     */
    private final ConditionalTrigger lifecycleHelper = new ConditionalTrigger(this);

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.signalsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // With no item animator, and no predictive animations in the layout manager below,
        // setItems replaces rows without animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        // Must come after recyclerView is assigned, since updateItemDecoration does nothing while
        // it is null; on this first call it adds the separator.
        updateItemDecoration();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MarketAdapter(inflater, recyclerView, this, getDisposables());
        }
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        // Only night mode gets its own spinner background; day mode keeps the default.
        if (MainApp.isNightMode())
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat
                    .getColor(requireContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(v -> onEmptyRetryClick(v));
        errorTitle = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(v -> onReloadClick(v));
        stateLayout = new TabSwitcher();
        stateLayout.addView(0, swipeRefresh);
        stateLayout.addView(1, loadingBar);
        stateLayout.addView(2, networkErrorLayout);
        stateLayout.addView(3, emptyBox);
    }

    /**
     * The loading panel is shown before the request so the empty panel is replaced at once; the
     * result later selects another panel.
     */
    private void onEmptyRetryClick(View view) {
        stateLayout.selectTab(1);
        getPresenter().refresh();
    }


    /**
     * Same steps as onEmptyRetryClick, for the network error panel's button.
     */
    private void onReloadClick(View view) {
        stateLayout.selectTab(1);
        getPresenter().refresh();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        if (lifecycleHelper != null) {
            // Marks the loaded state and leaves it to the trigger whether its pending action runs
            // now.
            lifecycleHelper.setLoaded().runIfReady();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Scroll back to the top, or refresh when the list is already there
        if (isActivityAlive() && recyclerView != null) {
            // A positive offset means the list is scrolled away from its top.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.smoothScrollToPosition(0);
            } else if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                // setRefreshing(true) does not call onRefresh, so the spinner is shown by hand and
                // the request is made directly. The isRefreshing guard avoids a second request
                // while one is already shown.
                swipeRefresh.setRefreshing(true);
                getPresenter().refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner; showMarkets or showError turns it off.
        getPresenter().refresh();
    }


    @Override
    public void showError(int error) {
        // Stops a spinner left by a swipe or onPauseHook. error is a string resource id, passed to
        // setText(int).
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        errorTitle.setText(error);
        stateLayout.selectTab(2);
    }

    @Override
    public void showEmpty() {
        stateLayout.selectTab(3);
    }

    @Override
    public void refreshIfEmpty() {
        // Asks for data only when an adapter exists and holds no rows; with rows shown, nothing
        // happens.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().refresh();
        }
    }

    @Override
    public void updateItemDecoration() {
        // Adds the 32dp bottom separator once. Later calls only invalidate, so offsets are
        // recomputed without stacking a second decoration.
        if (isActivityAlive() && recyclerView != null) {
            if (recyclerView.getItemDecorationCount() > 0)
                recyclerView.invalidateItemDecorations();
            else
                recyclerView.addItemDecoration(new SeparatorDecoration(null, AppUtils.dpToPx(32),
                        SeparatorDecoration.Edge.BOTTOM));
        }
    }


    @Override
    public void showMarkets(ArrayList<MarketShare> markets) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // Rows reach the adapter before the list panel is selected.
        adapter.setItems(markets);
        stateLayout.selectTab(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateLayout = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters here: setupViews creates stateLayout and setupRecyclerView creates
        // adapter, and both are used by the empty check below.
        rootView = inflater.inflate(R.layout.fragment_market_list, container, false);
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);
        getPresenter().onViewReady();
        // The loading panel is selected only when the adapter has no rows, as on first creation.
        if (adapter.getItemCount() == 0) {
            stateLayout.selectTab(1);
        }
        lifecycleHelper.setVisible().runIfReady();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only flags the hidden state; runIfReady is not called here.
        lifecycleHelper.setHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActivityAlive() && stateLayout != null && recyclerView != null) {
            // consumeChange(5) is called before the panel check, so it runs even when loading is
            // already shown.
            if (ChangeTracker.getInstance().consumeChange(5)) {
                // Skips a second request while the loading panel (index 1) is selected. Otherwise
                // it shows loading, refreshes, and scrolls to the top if the list is scrolled.
                if (stateLayout.getSelected() != 1) {
                    stateLayout.selectTab(1);
                    getPresenter().refresh();
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
        }
    }

}
