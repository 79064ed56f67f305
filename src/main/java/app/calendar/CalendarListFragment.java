/*
 * Shows the calendar event list for the presenter's selected day. Previous and next day buttons, a
 * date picker button, swipe-to-refresh and a reload button each send a request to the presenter.
 * Two TabSwitchers decide what is visible: contentState switches between the list area, a full
 * loading layout and a network error layout, and recyclerState switches, inside the list area,
 * between the list, a progress bar and an error text that also serves as the empty state. The
 * presenter calls back through showProgress, showItems, showEmptyState and showError, and each
 * returns early when the activity is gone or the state it needs is null, since these calls can
 * arrive after the view has been released.
 */
package app.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.activity.ViewCalendarRouterActivity;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.CalendarAdapter;

import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import java.util.ArrayList;

import app.core.ChangeTracker;

import app.callback.RefreshCallback;

import app.model.Price;

import presenter.PresenterWindowFragment;

import app.contract.CalendarDateContract;
import app.contract.CalendarListView;
import app.contract.ItemClickListener;

public class CalendarListFragment extends PresenterWindowFragment<CalendarDateContract> implements CalendarListView, SwipeRefreshLayout.OnRefreshListener, RefreshCallback, ItemClickListener {

    /**
     * Inflated layout root. Every findViewById here goes through it, so setupViews must run after
     * inflation.
     */
    private View rootView;

    private SwipeRefreshLayout swipeRefreshView;
    private StrongRecyclerView recyclerView;

    /**
     * Created only while null, so it outlives onDestroyView and keeps its rows when the view is
     * built again.
     */
    private CalendarAdapter adapter;

    private TextView monthView;
    private TextView yearView;

    /**
     * Index 0 is the swipe-refresh list area, 1 is the loading layout and 2 is the network error
     * layout, as registered in setupViews.
     */
    private TabSwitcher contentState;
    /**
     * Index 0 is the list, 1 is the progress bar and 2 is the error text, which showEmptyState
     * also uses.
     */
    private TabSwitcher recyclerState;

    private TextView errorTitleView;
    /**
     * Marked loaded in onResumed, visible in onCreateView and hidden in onDestroyView. runIfReady is called
     * after each of the first two.
     */
    private final ConditionalTrigger presenterHelper = new ConditionalTrigger(this);


    /**
     * Must run after setupRecyclerView, which assigns the recyclerView registered here at index 0.
     */
    private void setupRecyclerStates() {
        this.recyclerState = new TabSwitcher();
        this.recyclerState.addView(0, this.recyclerView);
        this.recyclerState.addView(1, this.rootView.findViewById(R.id.contentProgressBar));
        this.recyclerState.addView(2, this.rootView.findViewById(R.id.contentErrorText));
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        this.recyclerView = this.rootView.findViewById(R.id.calendarRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setVerticalScrollBarEnabled(false);
        // No item animator and no layout animation, so the rows replaced in showItems appear at
        // once.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutAnimation(null);
        this.recyclerView.setClipToPadding(false);

        // Called after recyclerView is assigned, because addItemDecoration returns early while it
        // is null.
        addItemDecoration();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        this.recyclerView.setLayoutManager(layoutManager);

        if (this.adapter == null) {
            this.adapter = new CalendarAdapter(inflater, this.recyclerView, this, getDisposables());
        }

        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupViews() {
        this.swipeRefreshView = this.rootView.findViewById(R.id.swipeRefreshView);

        if (MainApp.isNightMode()) {
            this.swipeRefreshView.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }

        this.swipeRefreshView.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        this.swipeRefreshView.setOnRefreshListener(this);

        final LinearLayout loadingLayout = this.rootView.findViewById(R.id.loadingBar);
        final LinearLayout errorLayout = this.rootView.findViewById(R.id.network_error_layout);

        this.monthView = rootView.findViewById(R.id.dateMonth);
        this.yearView = rootView.findViewById(R.id.dateYear);

        // The three date controls only forward to the presenter, which picks the new day and then
        // calls back into this view.
        rootView.findViewById(R.id.previousDay).setOnClickListener(view -> onPreviousDayClick(view));
        rootView.findViewById(R.id.nextDay).setOnClickListener(view -> onNextDayClick(view));
        rootView.findViewById(R.id.dateButton).setOnClickListener(view -> onDateButtonClick(view));

        this.errorTitleView = rootView.findViewById(R.id.error_title);

        Button reloadButton = rootView.findViewById(R.id.reload_network_button);
        reloadButton.setOnClickListener(view -> onReloadClick(view));

        this.contentState = new TabSwitcher();
        this.contentState.addView(0, this.swipeRefreshView);
        this.contentState.addView(1, loadingLayout);
        this.contentState.addView(2, errorLayout);
    }

    private void onPreviousDayClick(View view) {
        getPresenter().onPreviousDay();
    }

    private void onNextDayClick(View view) {
        getPresenter().onNextDay();
    }

    private void onDateButtonClick(View view) {
        getPresenter().onDateClick();
    }

    private void onReloadClick(View view) {
        // Shows the full loading layout first, so the error layout is hidden while the reload
        // runs.
        this.contentState.selectTab(1);
        getPresenter().onDateChanged();
    }

    @Override
    public void onResumed() {
        super.onResumed();

        if (this.presenterHelper != null) {
            this.presenterHelper.setLoaded().runIfReady();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // Here a scrolled list is only taken back to the top. A list that is already at the top
        // instead starts the refresh spinner and reloads the day, unless a refresh is already
        // running.
        if (isActivityAlive() && this.recyclerView != null) {
            if (this.recyclerView.computeVerticalScrollOffset() > 0) {
                this.recyclerView.scrollToPosition(0);
            }
            else if (this.swipeRefreshView != null && !this.swipeRefreshView.isRefreshing()) {
                this.swipeRefreshView.setRefreshing(true);
                getPresenter().onDateChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().onDateChanged();
    }

    @Override
    public void showError(int errorMsgId) {
        if (!isActivityAlive() || this.contentState == null || this.recyclerState == null) {
            return;
        }

        // Stops the swipe spinner because a result has arrived; showProgress and showEmptyState do
        // the same.
        if (this.swipeRefreshView != null && this.swipeRefreshView.isRefreshing()) {
            this.swipeRefreshView.setRefreshing(false);
        }

        // errorMsgId is a string resource id chosen by the presenter, such as the timeout or the
        // connection message.
        this.errorTitleView.setText(errorMsgId);
        this.contentState.selectTab(2);
    }

    @Override
    public void showContent() {
        // Views may already be released
        if (!isActivityAlive() || this.swipeRefreshView == null || this.contentState == null || this.recyclerState == null) {
            return;
        }

        if (this.swipeRefreshView.isRefreshing()) {
            this.swipeRefreshView.setRefreshing(false);
        }

        this.contentState.selectTab(0);
        this.recyclerState.selectTab(0);
    }

    @Override
    public void refreshIfEmpty() {
        // Reloads only when the adapter has no rows at all; a list that has rows is left as it is.
        if (this.adapter != null && this.adapter.getItemCount() == 0) {
            getPresenter().onDateChanged();
        }
    }

    @Override
    public void addItemDecoration() {
        if (!isActivityAlive() || this.recyclerView == null) {
            return;
        }

        // A decoration is added only once; later calls just redraw the existing one, so repeated
        // calls never stack separators.
        if (this.recyclerView.getItemDecorationCount() > 0) {
            this.recyclerView.invalidateItemDecorations();
        }
        else {
            SeparatorDecoration separatorDecoration = new SeparatorDecoration(
                    ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator),
                    new int[]{AppUtils.dpToPx(12.0F), AppUtils.dpToPx(48.0F)},
                    new SeparatorDecoration.Edge[]{SeparatorDecoration.Edge.TOP, SeparatorDecoration.Edge.BOTTOM});
            separatorDecoration.setShowFirst(false);
            separatorDecoration.setBottomSpacing(AppUtils.dpToPx(14.0F));
            this.recyclerView.addItemDecoration(separatorDecoration);
        }
    }

    @Override
    public void showItems(ArrayList<Price> items) {
        if (!isActivityAlive() || this.recyclerView == null) {
            return;
        }

        // Scrolls to the top before swapping the rows, so a new day starts at its first event.
        this.recyclerView.scrollToPosition(0);
        this.adapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a presenter the fragment removes itself and returns no view, so none of the
        // setup below runs.
        if (!hasPresenter()) {
            removeFragment();
            return null;
        }

        this.rootView = inflater.inflate(R.layout.fragment_calendar_list, container, false);
        setHasOptionsMenu(true);

        // Order matters: setupViews builds contentState, setupRecyclerView assigns recyclerView
        // and the adapter, and setupRecyclerStates needs that recyclerView.
        setupViews();
        setupRecyclerView(inflater);
        setupRecyclerStates();

        getPresenter().showSelectedDate();
        // An adapter kept from an earlier view decides the starting state. With no rows the
        // loading layout is shown; with a non-zero getItemCount but getItemsCount at zero the
        // empty text is shown; otherwise neither switcher is set here.
        if (this.adapter.getItemCount() == 0) {
            this.contentState.selectTab(1);
        }
        else if (this.adapter.getItemsCount() == 0) {
            this.contentState.selectTab(0);
            this.recyclerState.selectTab(2);
        }

        this.presenterHelper.setVisible().runIfReady();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter's onPause runs here, when the fragment itself is destroyed.
        if (getPresenter() != null) {
            getPresenter().onPause();
        }

        // These are cleared with the view. showContent and onResume check them for null before use.
        this.contentState = null;
        this.recyclerState = null;
    }

    @Override
    public void showProgress() {
        if (!isActivityAlive() || this.contentState == null || this.recyclerState == null) {
            return;
        }

        if (this.swipeRefreshView != null && this.swipeRefreshView.isRefreshing()) {
            this.swipeRefreshView.setRefreshing(false);
        }
        // Keeps the list area but puts its progress bar in place of the list; the presenter calls
        // this right after it starts loading a new day.
        this.contentState.selectTab(0);
        this.recyclerState.selectTab(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenterHelper.setHidden();
    }

    @Override
    public void onItemClick(Price price) {
        if (!isActivityAlive()) {
            return;
        }

        final Intent intent = new Intent(getActivity(), ViewCalendarRouterActivity.class);
        // The router activity receives the clicked item's id under the "id" key, and no other
        // extra is sent.
        intent.putExtra("id", price.getId());
        startActivity(intent);
    }

    @Override
    public void showEmptyState() {
        if (!isActivityAlive() || this.contentState == null || this.recyclerState == null) {
            return;
        }

        if (this.swipeRefreshView != null && this.swipeRefreshView.isRefreshing()) {
            this.swipeRefreshView.setRefreshing(false);
        }

        // Drops the previous day's rows before the empty text at recyclerState index 2 is shown.
        this.adapter.clear();
        this.contentState.selectTab(0);
        this.recyclerState.selectTab(2);
    }

    @Override
    public void showDate(String currentDate) {
        if (!isActivityAlive()) {
            return;
        }

        // Expects yyyy-MM-dd. Day five of any month shows as "5" followed by the month name in
        // monthView, and the four-digit year shows in yearView.
        if (this.monthView != null && this.yearView != null && currentDate != null) {
            this.monthView.setText(AppUtils.formatDate("yyyy-MM-dd", "d MMMM", currentDate));
            this.yearView.setText(AppUtils.formatDate("yyyy-MM-dd", "yyyy", currentDate));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isActivityAlive() || this.contentState == null || this.recyclerView == null) {
            return;
        }

        // Reload if the list was marked as changed and the loading state isn't already shown
        if (ChangeTracker.getInstance().consumeChange(6) && this.contentState.getSelected() != 1) {
            this.contentState.selectTab(1);
            getPresenter().onDateChanged();
            if (this.recyclerView.computeVerticalScrollOffset() > 0) {
                this.recyclerView.scrollToPosition(0);
            }
        }
    }

}
