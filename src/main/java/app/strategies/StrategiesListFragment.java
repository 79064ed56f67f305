/*
 * Shows the paged strategy list in a four-state switcher and sends every user action to the
 * presenter. The swipe, the reload buttons and a repeated bar tap call refresh; reaching the end
 * of the list calls loadMore; a row tap starts ViewStrategiesRouterActivity. The presenter answers
 * through showError, showEmpty or showLessons, and each stops the spinner and picks one state. The
 * adapter is created once per fragment and outlives its views; the switcher, layout manager and
 * scroll listener are rebuilt in every onCreateView.
 */
package app.strategies;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewStrategiesRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.callback.RefreshCallback;
import app.core.EndlessScrollListener;
import app.model.Lesson;
import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import app.strategies.contract.LessonClickListener;
import app.strategies.contract.StrategiesListPresenterApi;
import app.strategies.contract.StrategiesListView;

import presenter.PresenterWindowFragment;

import java.util.ArrayList;

/**
 * Trading strategies tab (11): the list with four states chosen by index: 0 list, 1 loading, 2
 * error, 3 empty. Scrolling near the end asks for the next page; a row opens the strategy.
 */
public class StrategiesListFragment extends PresenterWindowFragment<StrategiesListPresenterApi>
        implements StrategiesListView, LessonClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

    /**
     * onCreateView sets the visible mark, onResumed sets the loaded mark, and onDestroyView clears
     * the visible mark. runIfReady is called after each mark that is set.
     */
    private final ConditionalTrigger lifecycleHelper = new ConditionalTrigger(this);
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private StrongRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StrategiesAdapter adapter;
    private TabSwitcher stateSwitcher;
    private TextView errorTitle;

    /**
     * rootView must already be inflated. This runs on every onCreateView, so each new view gets a
     * new switcher and layout manager while the adapter is reused.
     */
    private void setupViews(LayoutInflater inflater) {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);
        errorTitle = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(this::onReloadClick);
        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(this::onReloadClick);

        // These indexes are the ones every selectTab call in this class uses.
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, swipeRefresh);
        stateSwitcher.addView(1, rootView.findViewById(R.id.loadingBar));
        stateSwitcher.addView(2, rootView.findViewById(R.id.network_error_layout));
        stateSwitcher.addView(3, rootView.findViewById(R.id.empty_box));

        recyclerView = rootView.findViewById(R.id.strategiesRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new SeparatorDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.calendar_list_decorator),
                AppUtils.dpToPx(12), SeparatorDecoration.Edge.BOTTOM));
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The adapter outlives view recreation, so loaded rows stay.
        if (adapter == null) {
            adapter = new StrategiesAdapter(inflater, this);
        }
        recyclerView.setAdapter(adapter);
    }

    private void onReloadClick(View view) {
        // Shows the loading state at once, in place of the error or empty layout, until the
        // presenter's answer picks another state.
        stateSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    /**
     * A listener fires once, so a fresh one is added after every page that was not the last.
     */
    private void listenForMore() {
        // Clearing first leaves one listener in place, so reaching the end requests one page
        // rather than one page per stacked listener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                getPresenter().loadMore();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_strategies_list, container, false);
        setHasOptionsMenu(true);
        setupViews(inflater);
        // A reused adapter that still holds rows shows them at once. The new RecyclerView has no
        // scroll listener yet, so one is added here. With no rows, the loading state stays until a
        // result arrives.
        if (adapter.getItemCount() == 0) {
            stateSwitcher.selectTab(1);
        } else {
            stateSwitcher.selectTab(0);
            listenForMore();
        }
        lifecycleHelper.setVisible().runIfReady();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleHelper.setHidden();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        lifecycleHelper.setLoaded().runIfReady();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // recyclerView is null before the first onCreateView, so nothing happens then.
        if (!isActivityAlive() || recyclerView == null) return;
        // Scrolled: back to the top. At the top: refresh with the spinner, unless one runs.
        if (recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.scrollToPosition(0);
        } else if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
            getPresenter().refresh();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe shows its own spinner, so unlike onReloadClick the state is not changed here.
        getPresenter().refresh();
    }

    @Override
    public void refreshIfEmpty() {
        // adapter is null before the first onCreateView, so nothing is requested then.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().refresh();
        }
    }

    @Override
    public void showError(int message) {
        // stateSwitcher is null until the first onCreateView, so results that arrive before any
        // view exists are dropped.
        if (!isActivityAlive() || stateSwitcher == null) return;
        swipeRefresh.setRefreshing(false);
        errorTitle.setText(message);
        stateSwitcher.selectTab(2);
    }

    @Override
    public void showEmpty() {
        if (!isActivityAlive() || stateSwitcher == null) return;
        swipeRefresh.setRefreshing(false);
        stateSwitcher.selectTab(3);
    }

    @Override
    public void showLessons(ArrayList<Lesson> lessons, boolean more, boolean allLoaded) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        swipeRefresh.setRefreshing(false);
        // Page 1 replaces the rows and scrolls to the top, and later pages append. For example, 20
        // rows plus a page of 20 inserts positions 20 to 39.
        if (more) {
            adapter.appendItems(lessons);
        } else {
            adapter.setItems(lessons);
            recyclerView.scrollToPosition(0);
        }
        // allLoaded marks an empty page, so no listener is left and loadMore stops. Otherwise a
        // new listener asks for one more page at the next end of the list.
        if (allLoaded) {
            recyclerView.clearOnScrollListeners();
        } else {
            listenForMore();
        }
        stateSwitcher.selectTab(0);
    }

    @Override
    public void openLesson(Lesson lesson) {
        if (!isActivityAlive()) return;
        Intent intent = new Intent(getActivity(), ViewStrategiesRouterActivity.class);
        // Only the lesson id is passed, under the externalId extra.
        intent.putExtra("externalId", lesson.getId());
        startActivity(intent);
    }
}
