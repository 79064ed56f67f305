/*
 * The view half of a presenter pair. Clicks, swipes and calendar callbacks call getPresenter(),
 * and the presenter answers through the show methods, which pick one of four layouts through a
 * TabSwitcher. The last month and holiday list delivered are cached in fields, so a recreated view
 * can show them without a reload. stateSwitcher is nulled in onDestroyView, and every show method
 * checks it, so presenter answers that arrive after the view is gone are dropped, apart from the
 * cache. A ConditionalTrigger is marked visible, loaded and hidden across the lifecycle and run
 * when those marks change.
 */
package holidays;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.views.HolidayCalendarView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;

import app.callback.PagingCallback;
import app.callback.RefreshCallback;
import app.core.ChangeTracker;
import app.model.Holiday;
import app.util.AppUtils;
import app.util.ConditionalTrigger;
import app.util.TabSwitcher;

import holidays.contract.HolidaysMonthContract;
import holidays.contract.HolidaysMonthView;

import presenter.PresenterWindowFragment;

/**
 * Holidays tab: a month bar (previous, month name, next) over the month grid of
 * HolidayCalendarView, with each day's flags for the chosen countries. The days of the previous and
 * next month in the grid page to that month; a day of the month opens HolidaysDialog with its
 * holidays. States: 0 grid, 1 loading, 2 error, 3 no holidays in the month.
 */
public class HolidaysListFragment extends PresenterWindowFragment<HolidaysMonthContract>
        implements HolidaysMonthView, PagingCallback, SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

    /**
     * Keys registered with stateSwitcher in setupViews; selectTab takes one of them.
     */
    private static final int CONTENT = 0;
    private static final int LOADING = 1;
    private static final int ERROR = 2;
    private static final int EMPTY = 3;

    /**
     * It is given this fragment. It is marked visible in onCreateView, loaded in onResumed and
     * hidden in onDestroyView, and runIfReady is called after the first two.
     */
    private final ConditionalTrigger loaderHelper = new ConditionalTrigger(this);

    private View rootView;
    private SwipeRefreshLayout swipeRefreshView;
    private NestedScrollView scrollView;
    private HolidayCalendarView calendarView;
    private TabSwitcher stateSwitcher;
    private TextView monthView;
    private TextView errorTitle;

    // The last month shown, put back into a recreated view.
    private String shownMonth;
    /**
     * Stays null until holidays arrive; showEmpty and showError never set it, and refreshIfEmpty
     * and onCreateView treat null as nothing loaded.
     */
    private ArrayList<Holiday> shownHolidays;

    private void setupViews() {
        swipeRefreshView = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode())
            swipeRefreshView.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefreshView.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshView.setOnRefreshListener(this);

        scrollView = rootView.findViewById(R.id.scrollView);
        monthView = rootView.findViewById(R.id.monthTitle);
        errorTitle = rootView.findViewById(R.id.error_title);

        rootView.findViewById(R.id.previousMonth).setOnClickListener(v -> getPresenter().onPreviousMonth());
        rootView.findViewById(R.id.nextMonth).setOnClickListener(v -> getPresenter().onNextMonth());
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(v -> reloadWithProgress());
        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(v -> reloadWithProgress());

        // The calendar is built in code, shares the fragment's disposables and reports back to
        // this fragment.
        calendarView = new HolidayCalendarView(getContext(), getDisposables(), null);
        calendarView.setCallback(this);
        ((FrameLayout) rootView.findViewById(R.id.holidaysCalendarContainer)).addView(calendarView);

        // Created again for each view; the show methods treat a null value as no view.
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(CONTENT, swipeRefreshView);
        stateSwitcher.addView(LOADING, rootView.findViewById(R.id.loadingBar));
        stateSwitcher.addView(ERROR, rootView.findViewById(R.id.network_error_layout));
        stateSwitcher.addView(EMPTY, rootView.findViewById(R.id.empty_box));
    }

    private void reloadWithProgress() {
        stateSwitcher.selectTab(LOADING);
        getPresenter().reload();
    }

    private void stopRefreshing() {
        if (swipeRefreshView != null && swipeRefreshView.isRefreshing())
            swipeRefreshView.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_holidays, container, false);
        setupViews();

        getPresenter().showMonth();
        // A recreated view with cached holidays goes straight to the grid without a load;
        // otherwise the loading layout shows until the presenter answers.
        if (shownHolidays != null) {
            calendarView.setData(shownMonth, shownHolidays);
            stateSwitcher.selectTab(CONTENT);
        } else {
            stateSwitcher.selectTab(LOADING);
        }

        // Marked visible only after the views and state are set, and run at once in case the other
        // condition already holds.
        loaderHelper.setVisible().runIfReady();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaderHelper.setHidden();
        stateSwitcher = null;
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // setLoaded is the mark that pairs with setVisible from onCreateView before runIfReady can
        // act.
        loaderHelper.setLoaded().runIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the month when the holidays settings changed, unless a load is showing already.
        if (isActivityAlive() && stateSwitcher != null && ChangeTracker.getInstance().consumeChange(8)
                && stateSwitcher.getSelected() != LOADING) {
            reloadWithProgress();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Scrolls back to the top, or refreshes when already there.
        if (isActivityAlive() && scrollView != null) {
            if (scrollView.getScrollY() > 0) {
                scrollView.smoothScrollTo(0, 0);
            } else if (swipeRefreshView != null && !swipeRefreshView.isRefreshing()) {
                // setRefreshing(true) does not call onRefresh, so the reload is requested here
                // directly.
                swipeRefreshView.setRefreshing(true);
                getPresenter().reload();
            }
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().reload();
    }

    @Override
    public void refreshIfEmpty() {
        // An empty or error result leaves shownHolidays null, so those count as empty too; once
        // data has been shown, a later error no longer triggers a reload here.
        if (shownHolidays == null) {
            getPresenter().reload();
        }
    }

    @Override
    public void showMonth(String month) {
        if (monthView != null) {
            // The presenter's yyyy-MM value is reformatted to the standalone full month name and
            // the four-digit year.
            monthView.setText(AppUtils.formatDate("yyyy-MM", "LLLL yyyy", month));
        }
    }

    @Override
    public void showHolidays(String month, ArrayList<Holiday> holidays) {
        // Cached before the view check, so data that arrives while the view is gone is still
        // restored by onCreateView.
        shownMonth = month;
        shownHolidays = holidays;
        if (stateSwitcher == null) {
            return;
        }
        stopRefreshing();
        calendarView.setData(month, holidays);
        stateSwitcher.selectTab(CONTENT);
    }

    @Override
    public void showEmpty() {
        if (stateSwitcher == null) {
            return;
        }
        stopRefreshing();
        stateSwitcher.selectTab(EMPTY);
    }

    @Override
    public void showError(int errorMessage) {
        if (stateSwitcher == null) {
            return;
        }
        stopRefreshing();
        // Passed to setText(int), so the value must be a string resource id.
        errorTitle.setText(errorMessage);
        stateSwitcher.selectTab(ERROR);
    }

    @Override
    public void showProgress() {
        if (stateSwitcher != null) {
            stopRefreshing();
            stateSwitcher.selectTab(LOADING);
        }
    }

    @Override
    public void onPreviousMonthSelected(int day) {
        // The day tapped is ignored; any day of a neighbouring month pages by exactly one month.
        getPresenter().onPreviousMonth();
    }

    @Override
    public void onNextMonthSelected(int day) {
        getPresenter().onNextMonth();
    }

    @Override
    public void onDaySelected(int day, int month, int year, ArrayList<Holiday> holidays) {
        // The dialog needs the activity's fragment manager, so nothing opens once the activity is
        // gone.
        if (!isActivityAlive()) {
            return;
        }
        HolidaysDialog dialog = new HolidaysDialog();
        // Each tap builds a fresh dialog and DayPresenter, wired to each other, and the presenter
        // gets the date and holidays before the dialog is shown.
        DayPresenter presenter = new DayPresenter();
        presenter.setView(dialog);
        presenter.setDate(day, month, year);
        presenter.setHolidays(holidays);
        dialog.setPresenter(presenter);
        dialog.show(getActivity().getSupportFragmentManager(), "HolidaysDialog");
    }
}
