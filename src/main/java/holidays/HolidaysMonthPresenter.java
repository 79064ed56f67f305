/*
 * Keeps a Calendar pinned to the first day of the shown month, pages it by whole months, and asks
 * the loader component for that month's holidays as "yyyy-MM". Month reads and shifts are
 * synchronized because posted loader results check the month while paging may change it. Data
 * results carry the month they were requested for and are shown only while that month is still
 * current; errors are shown whatever month they came from.
 */
package holidays;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.model.Holiday;
import app.util.AppUtils;

import holidays.contract.HolidaysLoadListener;
import holidays.contract.HolidaysLoadable;
import holidays.contract.HolidaysMonthContract;
import holidays.contract.HolidaysMonthView;

import presenter.BasePresenter;

/**
 * Holds the shown month (this month at first) and asks the loader for its holidays. Loader results
 * arrive on its executor thread and are posted to the view; a result for a month no longer shown
 * is dropped.
 */
public class HolidaysMonthPresenter extends BasePresenter<HolidaysMonthView, Object, HolidaysLoadable>
        implements HolidaysMonthContract, HolidaysLoadListener {

    private final Calendar month = Calendar.getInstance();

    public HolidaysMonthPresenter() {
        // Pinning day 1 keeps month arithmetic exact. Jan 31 plus one month would be clipped to
        // the end of February, but Jan 1 plus one is always Feb 1.
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    private synchronized String monthValue() {
        return new SimpleDateFormat("yyyy-MM", AppUtils.getSafeLocale()).format(month.getTime());
    }

    private synchronized void shiftMonth(int months) {
        month.add(Calendar.MONTH, months);
    }

    private void changeMonth(int months) {
        shiftMonth(months);
        // The view update is skipped when no view is attached, but the reload still runs, so data
        // for the new month is requested either way.
        if (isViewAttached()) {
            getView().showMonth(monthValue());
            getView().showProgress();
        }
        reload();
    }

    @Override
    public void showMonth() {
        getView().showMonth(monthValue());
    }

    @Override
    public void reload() {
        getComponent().load(monthValue());
    }

    @Override
    public void onPreviousMonth() {
        changeMonth(-1);
    }

    @Override
    public void onNextMonth() {
        changeMonth(1);
    }

    @Override
    public void onHolidays(String month, ArrayList<Holiday> holidays) {
        runOnUi(() -> {
            // Drops replies for a month no longer shown. For example, a late "2024-03" reply that
            // arrives after paging to "2024-04" is ignored.
            if (month.equals(monthValue())) {
                getView().showHolidays(month, holidays);
            }
        });
    }

    @Override
    public void onEmpty(String month) {
        runOnUi(() -> {
            if (month.equals(monthValue())) {
                getView().showEmpty();
            }
        });
    }

    @Override
    public void onError(int errorMessage) {
        runOnUi(() -> getView().showError(errorMessage));
    }
}
