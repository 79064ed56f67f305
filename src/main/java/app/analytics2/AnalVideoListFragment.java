/*
 * Shows a pageable list of video analyses and switches between four panes: list, loading, error
 * and empty. The presenter pushes results in through appendVideos, replaceVideos, showError and
 * showEmpty, while the user's swipe, retry buttons and scrolling call back into refreshView or
 * loadNextPage. Scroll listeners are cleared before each batch reaches the adapter, and
 * onListUpdated attaches a fresh endless-scroll listener unless the adapter reports its end
 * reached, so at most one is attached. Presenter start-up waits on presenterHolder, which needs
 * both view creation and resume.
 */
package app.analytics2;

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
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.VideoAnalysisAdapter;

import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import java.util.ArrayList;

import app.model.Profile;

import app.core.ChangeTracker;
import app.core.EndlessScrollListener;

import app.callback.FilterListCallback;
import app.callback.RefreshCallback;

import presenter.PresenterWindowFragment;

import app.contract.VideoListFragmentView;
import app.contract.VideoListUiPresenterApi;
import app.contract.VideoListener;

public class AnalVideoListFragment extends PresenterWindowFragment<VideoListUiPresenterApi> implements VideoListFragmentView, VideoListener, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

    /**
     * onCreateView marks it visible and onResumed marks it loaded, and each then calls runIfReady.
     * Whichever of the two comes later is where it can fire; onDestroyView marks it hidden again.
     */
    private final ConditionalTrigger presenterHolder = new ConditionalTrigger(this);

    /**
     * Created at the end of setupViews and nulled in onDestroy, which is why every view callback
     * checks it before use.
     */
    private TabSwitcher stateSwitcher;
    private SwipeRefreshLayout swipeRefresh;
    private StrongRecyclerView recyclerView;
    private View rootView;
    private TextView errorTitle;
    /**
     * Kept across view recreation because setupRecyclerView only builds it when null; it is cast
     * to FilterListCallback wherever paging is driven.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    public void refreshIfEmpty() {
        // Reloads only when nothing is listed, so a populated list is left as it is.
        if (adapter != null
                && adapter.getItemCount() == 0) {
            getPresenter().refreshView();
        }
    }

    @Override
    public void appendVideos(ArrayList<Profile> videos) {
        // Skipped once the activity is gone or after onDestroy, when there are no panes to switch.
        if (!isActivityAlive() || stateSwitcher == null) return;
        // Removes the endless-scroll listener before the batch is added; onListUpdated decides
        // whether to attach a new one.
        clearRecycler();
        ((FilterListCallback) adapter).loadMore(videos);
        stateSwitcher.selectTab(0);
    }

    @Override
    public void replaceVideos(ArrayList<Profile> videos) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        // A new first page ends any pull-to-refresh, so the spinner started by onRefresh or
        // onPauseHook is stopped here.
        if (swipeRefresh != null
                && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        clearRecycler();
        ((FilterListCallback) adapter).loadFirst(videos);
        stateSwitcher.selectTab(0);
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshView();
    }

    @Override
    public void onPlayClicked(Profile video) {
        if (isActivityAlive()) {
            // Each profile field is passed as a separate extra under a fixed key, so the receiving
            // activity reads them under these names.
            Intent mediaViewIntent = new Intent(getActivity(), ViewVideoAnalyticsRouterActivity.class);
            mediaViewIntent.putExtra("id", video.getId());
            mediaViewIntent.putExtra("title", video.getTitle());
            mediaViewIntent.putExtra("videoId", video.getVideoId());
            mediaViewIntent.putExtra("timeFrames", video.getTimeFrames());
            mediaViewIntent.putExtra("dateTo", video.getDateTo());
            mediaViewIntent.putExtra("dateFrom", video.getDateFrom());
            mediaViewIntent.putExtra("pairs", video.getPairs());
            mediaViewIntent.putExtra("thumbUrl", video.getThumbUrl());
            mediaViewIntent.putExtra("imgUrl", video.getImgUrl());
            mediaViewIntent.putExtra("lang", video.getLang());
            mediaViewIntent.putExtra("createdAt", video.getCreatedAt());
            startActivity(mediaViewIntent);
        }
    }

    @Override
    public void showError(int messageRes) {
        if (!isActivityAlive() || stateSwitcher == null) return;
        if ((swipeRefresh != null) && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // errorTitle is assigned in setupViews before stateSwitcher is created, so the
        // stateSwitcher check above also guarantees it is set.
        errorTitle.setText(messageRes);
        stateSwitcher.selectTab(2);
    }

    @Override
    public void showEmpty() {
        if (!isActivityAlive() || stateSwitcher == null) return;
        stateSwitcher.selectTab(3);
    }

    @Override
    public void onListUpdated() {
        if (isActivityAlive()) {
            if (adapter != null) {
                // Re-arms endless scrolling only while the adapter says the end is not reached;
                // otherwise the listener removed by appendVideos or replaceVideos stays off.
                if (!((FilterListCallback) adapter).isEndReached()) {
                    resetScrollListener();
                }
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (adapter != null) {
            ((FilterListCallback) adapter).setEndReached(loading);
        }
    }

    private void clearRecycler() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    private void setupViews() {
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        // Night mode only changes the spinner background; the four spinner colours apply in both
        // modes.
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayout loadingLayout = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        //noinspection Convert2MethodRef
        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener((View v) -> onEmptyRefreshClick(v));
        errorTitle = rootView.findViewById(R.id.error_title);
        //noinspection Convert2MethodRef
        rootView.findViewById(R.id.reload_network_button).setOnClickListener((View v) -> onReloadClick(v));
        // These indices are the ones selectTab uses throughout: 0 list, 1 loading, 2 error, 3
        // empty.
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, swipeRefresh);
        stateSwitcher.addView(1, loadingLayout);
        stateSwitcher.addView(2, errorLayout);
        stateSwitcher.addView(3, emptyBox);
    }

    private void onEmptyRefreshClick(View view) {
        // Both retry buttons show the loading pane first and then ask the presenter to reload; the
        // pane changes again when the presenter reports back.
        stateSwitcher.selectTab(1);
        getPresenter().refreshView();
    }

    private void onReloadClick(View view) {
        stateSwitcher.selectTab(1);
        getPresenter().refreshView();
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.analRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Item and layout animations are off, and the layout manager below declines predictive
        // animations, so batches appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        //set item decorator
        SeparatorDecoration separatorDecoration = new SeparatorDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
        // Adds 14 dp below each item, with no separator after the last one.
        separatorDecoration.setBottomSpacing(AppUtils.dpToPx(14f));
        separatorDecoration.setShowLast(false);
        recyclerView.addItemDecoration(separatorDecoration);
        //set layout manager
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        //set adapter
        if (adapter == null) {
            adapter = new VideoAnalysisAdapter(inflater, recyclerView, this, getDisposables());
        }
        recyclerView.setAdapter(adapter);
    }

    private void resetScrollListener() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            // The page number given to onLoadMore is not passed on, since loadNextPage takes no
            // argument.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    getPresenter().loadNextPage();
                }
            });
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        if (isActivityAlive() && recyclerView != null) {
            // Landscape gives both sides the screen offset converted from dp and portrait resets
            // them to 0; with clipToPadding off, items still scroll through the padding.
            int padding = isLandscape ? AppUtils.dpToPx(AppUtils.getScreenOffset()) : 0;
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        if (presenterHolder != null) {
            // Marks the loaded half of the trigger; if onCreateView already marked it visible,
            // runIfReady can fire now.
            presenterHolder.setLoaded().runIfReady();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        if (isActivityAlive()) {
            if (recyclerView != null) {
                // A scrolled list only returns to the top; at the top a refresh starts with the
                // spinner shown, unless one is already spinning.
                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    recyclerView.smoothScrollToPosition(0);
                } else if ((swipeRefresh != null) && (!swipeRefresh.isRefreshing())) {
                    swipeRefresh.setRefreshing(true);
                    getPresenter().refreshView();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_anal_list, container, false);
        // setup list view
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);
        getPresenter().onDetach();
        // The adapter is set by setupRecyclerView just above; a list kept from an earlier view
        // skips the loading pane.
        if (adapter.getItemCount() == 0) {
            stateSwitcher.selectTab(1);
        }
        presenterHolder.setVisible().runIfReady();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the stateSwitcher checks make the view callbacks return early.
        stateSwitcher = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenterHolder.setHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while stateSwitcher is set (onDestroy clears it) and consumeChange(3) is true. It is
        // skipped when the loading tab is already showing, so a refresh in progress is not started
        // twice.
        if (isActivityAlive()
                && stateSwitcher != null
                && recyclerView != null
                && ChangeTracker.getInstance().consumeChange(3)
                && ((stateSwitcher.getSelected() != 1))) {
            stateSwitcher.selectTab(1);
            getPresenter().refreshView();
            // Also returns a scrolled list to the top, where the reloaded items begin.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

}
