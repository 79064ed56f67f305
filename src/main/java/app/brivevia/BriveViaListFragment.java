/*
 * Shows a paged list of Event items with pull-to-refresh, switching between one of four state
 * views (list, first load, error, empty) through a TabSwitcher. User actions and lifecycle calls
 * ask the presenter for refresh or loadMore. The presenter answers through setItems, appendItems,
 * setAllLoaded, showError and showEmpty. Of these, setItems, appendItems, showError and showEmpty
 * return early once the activity is gone or onDestroy has nulled stateSwitcher. Pagination is
 * re-armed in onListChanged by attaching a fresh EndlessScrollListener while the adapter still
 * expects pages, and it is removed before each adapter update.
 */
package app.brivevia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BriveViaAdapter;
import app.callback.RefreshCallback;
import app.core.ChangeTracker;
import app.core.EndlessScrollListener;
import app.model.Event;
import app.util.ConditionalTrigger;
import app.util.TabSwitcher;

import contract.FixDatesPresenterContract;
import contract.FixDatesViewContract;
import contract.ListUpdateListener;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.List;

import presenter.PresenterWindowFragment;

/**
 * Acts as its own view contract, list listener, swipe listener and refresh callback, and it hands
 * this same instance to the adapter.
 */
public class BriveViaListFragment  extends PresenterWindowFragment<FixDatesPresenterContract> implements FixDatesViewContract, ListUpdateListener, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

    // Indexes of the state views in the switcher
    private static final int FULL_CONTENT = 0;
    private static final int LOADING_INITIAL = 1;
    private static final int ERROR_NO_NETWORK = 2;
    private static final int EMPTY = 3;

    /**
     * Gated by three signals: setLoaded in onResumed, setVisible in onCreateView, setHidden in onDestroyView.
     * runIfReady follows the first two.
     */
    private final ConditionalTrigger loaderHelper = new ConditionalTrigger(this);

    private BriveViaAdapter adapter;
    private View rootView;
    /**
     * Rebuilt on every setupViews call and nulled in onDestroy; the null is what makes the
     * presenter-driven callbacks stop.
     */
    private TabSwitcher stateSwitcher;
    private TextView errorTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StrongRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;


    public BriveViaListFragment() {
    }


    /**
     * Needs rootView inflated first. Each call builds a new layout manager, so setupPagination
     * must run after it to give the scroll listener the current one.
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.briveViaRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // With no item animator, no layout animation and predictive animations turned off below,
        // adapter changes show at once without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Kept across view recreation, so items loaded earlier survive a rebuilt view. onCreateView checks
        // its count.
        if (adapter == null) {
            adapter = new BriveViaAdapter(inflater, recyclerView, this, getDisposables());
        }
        recyclerView.setAdapter(adapter);
    }


    /**
     * Finds the state views, wires their click listeners and registers each view under its index.
     * FULL_CONTENT is the swipe layout itself, so the list and its pull spinner are hidden
     * together.
     */
    private void setupViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // The spinner background is recolored only in night mode; otherwise the layout's default
        // stays.
        if (MainApp.isNightMode())
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);

        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);
        errorTitle = rootView.findViewById(R.id.error_title);
        Button reloadButton = rootView.findViewById(R.id.reload_network_button);
        reloadButton.setOnClickListener(view -> onReloadClick(view));

        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(FULL_CONTENT, swipeRefreshLayout);
        stateSwitcher.addView(LOADING_INITIAL, loadingBar);
        stateSwitcher.addView(ERROR_NO_NETWORK, networkErrorLayout);
        stateSwitcher.addView(EMPTY, emptyBox);
    }


    /**
     * Shows the first-load screen before asking for page one; the answer then moves away from it
     * through setItems, showEmpty or showError.
     */
    private void onEmptyRefreshClick(View view) {
        stateSwitcher.selectTab(LOADING_INITIAL);
        getPresenter().refresh();
    }


    /**
     * Same flow as onEmptyRefreshClick, for the error screen's reload button.
     */
    private void onReloadClick(View v) {
        stateSwitcher.selectTab(LOADING_INITIAL);
        getPresenter().refresh();
    }


    /**
     * Removes every scroll listener, including the endless one, so no loadMore fires while the
     * adapter contents change; onListChanged may attach a new one later.
     */
    private void clearRecyclerView() {
        if (recyclerView != null)
            recyclerView.clearOnScrollListeners();
    }


    /**
     * Clearing first keeps at most one EndlessScrollListener attached, so repeated onListChanged
     * calls do not stack listeners that would each call loadMore. currentPage is not used because
     * the model keeps its own page number.
     */
    private void setupPagination() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();

            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    getPresenter().loadMore();
                }
            });
        }
    }


    @Override
    public void onResumed() {
        super.onResumed();

        if (loaderHelper != null) {
            loaderHelper.setLoaded().runIfReady();
        }
    }


    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // If the list is scrolled, only scrollToPosition(0) runs. Otherwise a pull refresh starts, unless one is
        // already running.
        if (isActivityAlive() && recyclerView != null) {
            // A positive offset means the list is not at its top.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);
            } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                getPresenter().refresh();
            }
        }
    }


    /**
     * A listener is attached only while the adapter expects more pages; after setAllLoaded(true),
     * no new listener is added and scrolling to the end requests nothing.
     */
    @Override
    public void onListChanged() {
        if (isActivityAlive() && adapter != null && !adapter.isAllLoaded()) {
            setupPagination();
        }
    }


    /**
     * Receives loadMore answers: the new items go after the current ones and the list screen is
     * shown.
     */
    @Override
    public void appendItems(List<Event> items) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        clearRecyclerView();
        adapter.appendItems(items);
        stateSwitcher.selectTab(FULL_CONTENT);
    }


    /**
     * Requests page one only when the adapter holds no rows: a count of 0 triggers a refresh,
     * while a count of 20 does nothing.
     */
    @Override
    public void refreshIfEmpty() {
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().refresh();
        }
    }


    /**
     * The presenter calls this before setItems or appendItems, so the adapter already holds the
     * flag when onListChanged checks isAllLoaded.
     */
    @Override
    public void setAllLoaded(boolean allLoaded) {
        if (adapter != null) {
            adapter.setAllLoaded(allLoaded);
        }
    }


    /**
     * Receives refresh answers: it stops the pull spinner if it is running, drops the scroll
     * listeners, passes the page to adapter.prependItems and shows the list.
     */
    @Override
    public void setItems(List<Event> items) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        clearRecyclerView();
        adapter.prependItems(items);
        stateSwitcher.selectTab(FULL_CONTENT);
    }


    /**
     * Order matters here: setupViews creates stateSwitcher and setupRecyclerView creates or reuses
     * the adapter, and only then can the item count choose the first screen. A rebuilt view whose
     * adapter still holds items skips the loading screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fix_dates_list, container, false);
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);

        getPresenter().init();

        if (adapter.getItemCount() == 0) {
            stateSwitcher.selectTab(LOADING_INITIAL);
        }

        loaderHelper.setVisible().runIfReady();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // onResume checks this for null before switching states.
        stateSwitcher = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        loaderHelper.setHidden();
    }


    /**
     * Entry point for the swipe gesture; the layout shows its own spinner, which setItems or
     * showError turns off.
     */
    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }


    /**
     * errorMessage is a string resource id, and TextView.setText(int) resolves it as a resource.
     */
    @Override
    public void showError(int errorMessage) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        errorTitle.setText(errorMessage);
        stateSwitcher.selectTab(ERROR_NO_NETWORK);
    }


    /**
     * The model reports empty only for page one, never for a later page.
     */
    @Override
    public void showEmpty() {
        if (!isActivityAlive() || stateSwitcher == null) return;
        stateSwitcher.selectTab(EMPTY);
    }


    /**
     * When consumeChange(10) returns true, the list reloads from page one and scrolls to the top.
     * If the loading screen is already selected, a refresh is taken to be under way and none is
     * started, although consumeChange has still been called.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isActivityAlive() && stateSwitcher != null && recyclerView != null) {
            if (ChangeTracker.getInstance().consumeChange(10)) {
                if (stateSwitcher.getSelected() != LOADING_INITIAL) {
                    stateSwitcher.selectTab(LOADING_INITIAL);
                    getPresenter().refresh();
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        }
    }

}
