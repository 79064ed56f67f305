/*
 * Shows the course list and switches among four panels through a `TabSwitcher`: 0 is the list
 * inside the swipe-refresh layout, 1 the loading bar, 2 the network error and 3 the empty box. A
 * refresh reaches the presenter from the swipe gesture, the two retry buttons, `onPauseHook`,
 * `refreshIfEmpty` and `onResume`. The presenter answers through `showCourses`, `showEmpty` or
 * `showErrorText`. Each of these stops the swipe spinner and selects one panel. The adapter
 * outlives the view, so a rebuilt view keeps the items already loaded.
 */
package cylatec;

import android.content.Intent;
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

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.VideoPlayerActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.CylaTecAdapter;

import app.callback.RefreshCallback;

import app.core.ChangeTracker;

import app.model.CalendarEvent2;

import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import cylatec.contract.VideoCourseListener;
import cylatec.contract.CylaTecPresenterApi;
import cylatec.contract.CylaTecView;

import presenter.PresenterWindowFragment;

import java.util.ArrayList;

public class CylaTecListFragment extends PresenterWindowFragment<CylaTecPresenterApi>
        implements CylaTecView, VideoCourseListener, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

    /**
     * Set to null in `onDestroy`, which is why `onResume` checks it before use.
     */
    private TabSwitcher stateSwitcher;
    private StrongRecyclerView recyclerView;
    private TextView errorTitle;

    /**
     * The trigger is marked visible in onCreateView, loaded in onResumed and hidden in onDestroyView. runIfReady is
     * called after both marks, so either order works.
     */
    private final ConditionalTrigger lifecycleHelper = new ConditionalTrigger(this);
    /**
     * Created only while null, so it and its items survive `onDestroyView` and are attached to the
     * next view's list.
     */
    private CylaTecAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Item animations, layout animation and predictive animations are all disabled, so list
     * updates apply without animating.
     */
    private void setupRecyclerView(LayoutInflater inflater){
        recyclerView = rootView.findViewById(R.id.cylaTecRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // Runs after `recyclerView` is assigned, because `updateItemDecoration` returns early
        // while it is null.
        updateItemDecoration();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        if(adapter == null)
            adapter = new CylaTecAdapter(inflater, recyclerView, this, getDisposables());
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        // Only night mode gets the dark spinner background, and the other modes keep the layout's
        // default.
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);
        errorTitle = rootView.findViewById(R.id.error_title);
        Button reloadButton = rootView.findViewById(R.id.reload_network_button);
        reloadButton.setOnClickListener(this::onReloadClick);

        // The indices here are the ones passed to `selectTab` throughout this class.
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, swipeRefresh);
        stateSwitcher.addView(1, loadingBar);
        stateSwitcher.addView(2, networkErrorLayout);
        stateSwitcher.addView(3, emptyBox);
    }

    /**
     * Showing the loading panel first keeps it visible until the presenter answers with one of the
     * show methods.
     */
    private void onEmptyRefreshClick(View view) {
        stateSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    private void onReloadClick(View view) {
        stateSwitcher.selectTab(1);
        getPresenter().refresh();
    }

    @Override
    public void openCourse(CalendarEvent2 event){
        // Nothing opens when the activity is gone or no event was passed, and the video URL is
        // handed over in the `"url"` extra.
        if(!isActivityAlive() || event == null) return;

        try {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("url", event.getUrl());
            startActivity(intent);
        } catch (Exception e) {}
    }

    @Override
    public void onResumed() {
        super.onResumed();

        if(lifecycleHelper != null) {
            lifecycleHelper.setLoaded().runIfReady();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        if(!isActivityAlive() || recyclerView == null)
            return;

        // When the list is scrolled, only smoothScrollToPosition(0) is called. A refresh starts only at offset 0 and
        // while isRefreshing() is false.
        if(recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.smoothScrollToPosition(0);
        } else if(swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            // Turning the spinner on here lets the show methods' `isRefreshing` check turn it off
            // again once the result arrives.
            swipeRefresh.setRefreshing(true);
            getPresenter().refresh();
        }
    }

    /**
     * The swipe layout shows its own spinner for this gesture, and the show methods clear it.
     */
    @Override
    public void onRefresh() {
        getPresenter().refresh();
    }

    @Override
    public void showErrorText(int text) {
        // Refreshing is stopped before the tab changes. The same applies in showEmpty and
        // showCourses.
        if(swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        errorTitle.setText(text);
        stateSwitcher.selectTab(2);
    }

    @Override
    public void refreshIfEmpty() {
        // Refreshes only while adapter.getItemCount() is 0.
        if(adapter != null && adapter.getItemCount() == 0)
            getPresenter().refresh();
    }

    @Override
    public void updateItemDecoration() {
        // Returns early before `setupRecyclerView` has assigned the list or after the activity is
        // gone.
        if(!isActivityAlive() || recyclerView == null) return;

        // The first call, from setupRecyclerView, adds the 48dp bottom separator with its
        // last-divider drawable. Later calls with a decoration present call invalidateItemDecorations() instead.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.invalidateItemDecorations();
        } else {
            SeparatorDecoration decoration = new SeparatorDecoration(null, AppUtils.dpToPx(48), SeparatorDecoration.Edge.BOTTOM);
            decoration.setLastDivider(ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
            recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_courses_list, container, false);

        setHasOptionsMenu(true);
        // `setupViews` creates `stateSwitcher` and `setupRecyclerView` creates or reuses the
        // adapter, and the check below needs both.
        setupViews();
        setupRecyclerView(inflater);
        getPresenter().init();

        // Only an empty adapter moves to the loading panel, so a view rebuilt with retained items
        // skips it.
        if(adapter.getItemCount() == 0) {
            stateSwitcher.selectTab(1);
        }

        // Marks the view visible, pairing with `setLoaded` in `onResumed` and `setHidden` in
        // `onDestroyView`.
        lifecycleHelper.setVisible().runIfReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateSwitcher = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleHelper.setHidden();
    }

    @Override
    public void showEmpty() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        stateSwitcher.selectTab(3);
    }

    @Override
    public void showCourses(ArrayList<CalendarEvent2> items) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // Items go into the adapter before the scroll and the panel switch, so the list panel
        // never shows stale rows.
        adapter.updateItems(items);
        if(recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
        stateSwitcher.selectTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isActivityAlive() && stateSwitcher != null && recyclerView != null) {
            // `consumeChange(12)` is evaluated first, so a pending change is used up even when the
            // loading panel is already shown and no refresh follows.
            if (ChangeTracker.getInstance().consumeChange(12) && stateSwitcher.getSelected() != 1) {
                stateSwitcher.selectTab(1);
                getPresenter().refresh();
                if(recyclerView.computeVerticalScrollOffset() > 0)
                    recyclerView.smoothScrollToPosition(0);
            }
        }
    }
}
