/*
 * Shows the interest list in a swipe-to-refresh RecyclerView and switches among four panes through
 * a TabSwitcher: list (0), loading (1), network error (2) and empty (3). A presenter refresh is
 * requested from several places: a swipe, the empty and error buttons, a pause while the list is
 * at the top, refreshIfEmpty, and a resume after a tracked change. The view callbacks showItems,
 * showContent, showError and showEmpty then fill the adapter or pick a pane, and all but showItems
 * stop the spinner. A ConditionalTrigger is told when the view becomes visible, loaded and hidden.
 * Tapping an item opens ViewInterestRouterActivity with that item's fields and its rates
 * serialized as JSON.
 */
package app.interest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewInterestRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;
import com.google.gson.Gson;

import app.adapters.InterestAdapter;

import app.callback.RefreshCallback;

import app.core.ChangeTracker;

import app.listeners.DataCallback;
import app.listeners.LoadCallback;
import app.listeners.SimpleCallback;

import app.model.Item;

import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import presenter.PresenterWindowFragment;

import java.util.ArrayList;

public class InterestListFragment extends PresenterWindowFragment<SimpleCallback> implements DataCallback,
        SwipeRefreshLayout.OnRefreshListener, RefreshCallback, LoadCallback {
    /**
     * setVisible in onCreateView, setLoaded in onResumed and setHidden in onDestroyView feed this.
     * runIfReady is checked after each.
     */
    private final ConditionalTrigger presenterHelper = new ConditionalTrigger(this);
    /**
     * Inflated in onCreateView; setupViews and setupRecyclerView look up every child view through
     * it, so it must be set before either runs.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private StrongRecyclerView interestRecycler;
    /**
     * Survives view recreation: setupRecyclerView creates it only when null, so a rebuilt view
     * gets the same adapter instance attached again.
     */
    private InterestAdapter interestAdapter;
    /**
     * Set to null in onDestroy; showError, showContent and showEmpty return early when it is null.
     */
    private TabSwitcher stateSwitcher;
    /**
     * showError writes the message resource here before it switches to the error pane.
     */
    private TextView errorTitleView;

    /**
     * Needs rootView already inflated; it configures the list, adds the separator, and attaches
     * the adapter.
     */
    private void setupRecyclerView(final LayoutInflater inflater) {
        interestRecycler = rootView.findViewById(R.id.interestRecyclerView);
        interestRecycler.setHasFixedSize(true);
        interestRecycler.setVerticalScrollBarEnabled(false);
        // With no item animator, setItems redraws rows without animation.
        interestRecycler.setItemAnimator(null);
        interestRecycler.setLayoutAnimation(null);
        interestRecycler.setClipToPadding(false);
        // A fresh RecyclerView has no decorations yet, so this call adds the separator rather than
        // only invalidating.
        updateItemDecorations();
        // This subclass turns off predictive item animations, matching the animator being set to
        // null above.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        interestRecycler.setLayoutManager(manager);

        if (interestAdapter == null) {
            // The adapter receives this fragment as its callback and the fragment's disposables.
            interestAdapter = new InterestAdapter(inflater, interestRecycler, this, getDisposables());
        }

        interestRecycler.setAdapter(interestAdapter);
    }

    /**
     * Finds the refresh layout and the loading, error and empty panes, wires their buttons, and
     * registers all four panes with the switcher.
     */
    private void setupViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshView);

        // Theming SwipeToRefresh background color
        if (MainApp.isNightMode()) {
            int colorSwipeToRefresh = ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg);
            refreshLayout.setProgressBackgroundColorSchemeColor(colorSwipeToRefresh);
        }
        refreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        // A swipe gesture calls onRefresh.
        refreshLayout.setOnRefreshListener(this);

        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitleView = rootView.findViewById(R.id.error_title);
        Button networkErrorButton = rootView.findViewById(R.id.reload_network_button);
        networkErrorButton.setOnClickListener(this::onReloadClick);


        // These pane indexes are fixed: every selectTab call in this class relies on 0 being the
        // list, 1 loading, 2 error and 3 empty.
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, refreshLayout);
        stateSwitcher.addView(1, loadingBar);
        stateSwitcher.addView(2, networkErrorLayout);
        stateSwitcher.addView(3, emptyBox);
    }

    /**
     * Shows the loading pane first; once the presenter answers, showContent, showError or
     * showEmpty replaces it.
     */
    private void onEmptyRefreshClick(View view) {
        stateSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    /**
     * Behaves the same as the empty-pane button: it shows the loading pane, then reloads.
     */
    private void onReloadClick(View view) {
        stateSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Presenter helpers
        if (presenterHelper != null) presenterHelper.setLoaded().runIfReady();
    }

    /**
     * Acts only while the activity is alive and the list exists. If the list is scrolled down it
     * only jumps back to the top; if it is already at the top and no refresh is running, it shows
     * the spinner and reloads. For example, an offset of 240 px scrolls to row 0 without
     * reloading, while an offset of 0 reloads.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        if (isActivityAlive()) {
            // The list is null before onCreateView has run.
            if (interestRecycler == null) return;
            // Scroll to top
            if (interestRecycler.computeVerticalScrollOffset() > 0)
                interestRecycler.scrollToPosition(0);
            else if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);

                getPresenter().refresh();
            }
        }
    }

    @Override
    public void refreshIfEmpty() {
        if (interestAdapter != null && interestAdapter.getItemCount() == 0) {
            getPresenter().refresh();
        }
    }

    @Override
    public void updateItemDecorations() {
        // Invalidate existing decorations, otherwise add the separator
        if (isActivityAlive()) {
            // Before onCreateView there is no list to decorate.
            if (interestRecycler == null) return;
            // Once a separator exists, later calls only invalidate it, so the separator is never
            // added twice.
            if (interestRecycler.getItemDecorationCount() > 0) {
                interestRecycler.invalidateItemDecorations();
            } else {
                SeparatorDecoration separatorDecoration = new SeparatorDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.calendar_list_decorator),
                        new int[]{AppUtils.dpToPx(12.0F), AppUtils.dpToPx(48.0F)},
                        new SeparatorDecoration.Edge[]{SeparatorDecoration.Edge.TOP, SeparatorDecoration.Edge.BOTTOM});
                separatorDecoration.setShowFirst(false);
                separatorDecoration.setBottomSpacing(AppUtils.dpToPx(14.0F));
                interestRecycler.addItemDecoration(separatorDecoration);
            }
        }
    }

    @Override
    public void showItems(final ArrayList<Item> items) {
        // Scroll to top
        if (interestRecycler.computeVerticalScrollOffset() > 0) {
            interestRecycler.scrollToPosition(0);
        }

        interestAdapter.setItems(items);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_interest_list, container, false);
        setHasOptionsMenu(true);
        // UI
        setupViews();
        // List
        setupRecyclerView(inflater);
        // Called after both setup methods, so the views exist before the presenter is told the
        // view is ready.
        getPresenter().onViewReady();

        // Shows the loading pane only when the adapter is empty; a reused adapter that still holds
        // items leaves the pane unchanged.
        if (interestAdapter.getItemCount() == 0) {
            stateSwitcher.selectTab(1);
        }
        // Reports visibility only after the views are built and the pane is chosen.
        presenterHelper.setVisible().runIfReady();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the show methods detect a destroyed fragment and return early.
        stateSwitcher = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view hidden without calling runIfReady.
        presenterHelper.setHidden();
    }

    @Override
    public void showError(@StringRes int msg) {
        // Ignored when the activity is gone or the fragment has been destroyed.
        if (!isActivityAlive() || stateSwitcher == null) return;
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        this.errorTitleView.setText(msg);
        stateSwitcher.selectTab(2);
    }

    @Override
    public void showContent() {
        if (isActivityAlive()) {
            // Returns early after onDestroy or before the views exist.
            if (refreshLayout == null || stateSwitcher == null) return;
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            stateSwitcher.selectTab(0);
        }
    }

    @Override
    public void onItemClick(final Item item) {
        // A null item or a dead activity is ignored, and any exception while building or starting
        // the intent is swallowed, so the list stays as it is.
        if (isActivityAlive() && item != null) {
            try {
                Intent intent = new Intent(requireContext(), ViewInterestRouterActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("countryCode", item.getCountryCode());
                intent.putExtra("bank", item.getBank());
                intent.putExtra("rate", item.getRate());
                intent.putExtra("modificationDate", item.getModificationDate());
                // The item's rates are serialized to a JSON string so they can travel as a single
                // String extra.
                String history = new Gson().toJson(item.rates);
                intent.putExtra("history", history);
                startActivity(intent);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload after a tracked change
        if (isActivityAlive() && stateSwitcher != null && interestRecycler != null && ChangeTracker.getInstance().consumeChange(7)
                && stateSwitcher.getSelected() != 1) {
            stateSwitcher.selectTab(1);
            getPresenter().refresh();
            if (interestRecycler.computeVerticalScrollOffset() > 0)
                interestRecycler.scrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Swipe reload. The spinner is cleared in showError, showEmpty or showContent.
        getPresenter().refresh();
    }

    @Override
    public void showEmpty() {
        if (!isActivityAlive() || stateSwitcher == null) return;
        if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        stateSwitcher.selectTab(3);
    }
}
