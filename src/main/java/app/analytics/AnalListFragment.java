/*
 * Shows a paged list of analysis alerts and switches between four panes (list, loading bar,
 * network error, empty box) through a TabSwitcher. Pull-to-refresh, the two retry buttons, the
 * pause hook, onStart change checks and end-of-list scrolling all go to the presenter's refresh or
 * loadMore. The presenter answers through replaceItems, appendItems, showError, showEmptyState and
 * setLoadingMore, which update the adapter and pick a pane. The endless-scroll listener is removed
 * whenever items arrive and is added again only through attachScrollIfIdle, and only while the
 * adapter has not reached its end.
 */
package app.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.AnalysisAdapter;

import app.util.ConditionalTrigger;
import app.util.TabSwitcher;

import app.callback.ItemListCallback;
import app.callback.RefreshCallback;

import app.contract.AnalListPresenterInput;
import app.contract.AnalListView;
import app.contract.AnalysisListener;

import app.core.ChangeTracker;
import app.core.EndlessScrollListener;

import app.model.Alert;

import presenter.PresenterWindowFragment;

import java.util.ArrayList;

public class AnalListFragment extends PresenterWindowFragment<AnalListPresenterInput> implements AnalListView, AnalysisListener, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {
    /**
     * Gets setVisible in onCreateView, setLoaded in onResumed and setHidden in onDestroy;
     * runIfReady is called after each of the first two.
     */
    private final ConditionalTrigger lifecycleHelper = new ConditionalTrigger(this);

    private RecyclerView.Adapter adapter;
    private StrongRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private TextView errorText;
    private View rootView;
    /**
     * Key passed to ChangeTracker in onStart; it stays 0 until setSelectedId is called.
     */
    private int selectedId;
    private TabSwitcher viewSwitcher;

    /**
     * Removes every scroll listener, including the endless one, so the layout pass caused by new
     * items cannot fire another loadMore before attachScrollIfIdle adds a listener back.
     */
    private void stopRecyclerScroll() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.analRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // Anonymous subclass turns off predictive item animations, matching the disabled animator
        // and layout animation above.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        // The adapter field outlives onDestroyView, so a recreated view reuses the items already
        // loaded; only the first call builds the adapter, and the item-count check in onCreateView
        // depends on this.
        if (adapter == null) {
            adapter = new AnalysisAdapter(inflater, recyclerView, this, getDisposables());
        }

        clearItemDecorations();
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        // Night mode only changes the spinner background; the four spinner colours apply in both
        // modes.
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefresh.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4
        );
        swipeRefresh.setOnRefreshListener(this);

        LinearLayout loadingLayout = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);

        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(view -> onEmptyRetry(view));

        errorText = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(view -> onNetworkRetry(view));

        // Pane indexes used by every selectTab call in this class: 0 list, 1 loading bar, 2
        // network error, 3 empty box.
        viewSwitcher = new TabSwitcher();
        viewSwitcher.addView(0, swipeRefresh);
        viewSwitcher.addView(1, loadingLayout);
        viewSwitcher.addView(2, networkErrorLayout);
        viewSwitcher.addView(3, emptyBox);
    }

    /**
     * Both retry handlers show the loading pane first; the presenter's answer then moves to pane
     * 0, 2 or 3.
     */
    private void onEmptyRetry(View view) {
        viewSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    private void onNetworkRetry(View view) {
        viewSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    /**
     * Clearing before adding keeps at most one EndlessScrollListener attached; the page argument
     * is ignored because the loader keeps its own page counter.
     */
    private void attachScrollListener() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    getPresenter().loadMore();
                }
            });
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();

        if (lifecycleHelper != null) {
            lifecycleHelper.setLoaded().runIfReady();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // A positive offset means the list is not at the top. The first call scrolls back up; a
        // call made while already at the top starts the spinner and reloads. The isRefreshing
        // check prevents a second refresh while one is running.
        if (isActivityAlive() && recyclerView != null) {
            int totalScroll = recyclerView.computeVerticalScrollOffset();

            if (totalScroll > 0) {
                recyclerView.smoothScrollToPosition(0);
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
    public void showError(int msgId) {
        // The spinner is stopped before showing the error pane so a later pull can start it again.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        errorText.setText(msgId);
        viewSwitcher.selectTab(2);
    }

    @Override
    public void showEmptyState() {
        viewSwitcher.selectTab(3);
    }

    @Override
    public void attachScrollIfIdle() {
        if (isActivityAlive()) {
            // The endless listener is attached only while the adapter reports that more pages may
            // exist.
            if (adapter != null && !((ItemListCallback) adapter).isEndReached()) {
                attachScrollListener();
            }
        }
    }

    @Override
    public void refreshIfEmpty() {
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().refresh();
        }
    }

    /**
     * Despite the name, no decoration is removed; it only asks the list to recompute existing
     * decorations, and only when it has any.
     */
    @Override
    public void clearItemDecorations() {
        if (isActivityAlive()) {
            if (recyclerView != null && recyclerView.getItemDecorationCount() > 0) {
                recyclerView.invalidateItemDecorations();
            }
        }
    }

    @Override
    public void replaceItems(ArrayList<Alert> items) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // The listener is dropped before the new first page goes in; the list pane is shown even
        // if it was on loading or error.
        stopRecyclerScroll();
        ((ItemListCallback) adapter).loadFirst(items);
        viewSwitcher.selectTab(0);
    }

    /**
     * The presenter passes its emptyResponse flag here, so a page that came back with no items
     * marks the end, and attachScrollIfIdle then stops adding the listener.
     */
    @Override
    public void setLoadingMore(boolean loadingMore) {
        if (adapter != null) {
            ((ItemListCallback) adapter).setEndReached(loadingMore);
        }
    }

    @Override
    public void onItemClicked(String analysisId) {
        if (isActivityAlive()) {
            Intent intent = new Intent(getActivity(), ViewAnalyticsRouterActivity.class);
            // The analysis id travels under the key externalId.
            intent.putExtra("externalId", analysisId);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        // Without a presenter the fragment removes itself and returns no view, so no view field is
        // set up.
        if (!hasPresenter()) {
            removeFragment();
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_anal_list, vg, false);
        setHasOptionsMenu(true);

        setupViews();
        setupRecyclerView(inflater);

        // The shown presenter's onIdle does nothing.
        getPresenter().onIdle();

        // A fresh adapter has no items, so the loading pane is shown; a reused adapter that holds,
        // say, 20 items keeps the list visible without waiting.
        if (adapter.getItemCount()  == 0) {
            viewSwitcher.selectTab(1);
        }

        lifecycleHelper.setVisible().runIfReady();
        return rootView;
    }

    @Override
    public void appendItems(ArrayList<Alert> items) {
        stopRecyclerScroll();
        ((ItemListCallback) adapter).loadMore(items);
        viewSwitcher.selectTab(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the switcher gone, onStart's null check skips its refresh until a new view is
        // created.
        viewSwitcher = null;
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only marks the trigger hidden; runIfReady is not called here.
        lifecycleHelper.setHidden();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isActivityAlive() && viewSwitcher != null && recyclerView != null) {
            // When ChangeTracker reports a change for selectedId, the list reloads and scrolls to
            // the top, unless the loading pane is already showing, which means a load is running.
            if (ChangeTracker.getInstance().consumeChange(selectedId)) {
                if (viewSwitcher.getSelected() != 1) {
                    viewSwitcher.selectTab(1);
                    getPresenter().refresh();
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
        }
    }
}
