/*
 * Keeps the selected calendar day as a yyyy-MM-dd string and turns user actions into reloads and
 * view updates. Day steps, picker choices and refresh requests change or reuse that string, ask
 * the component to loadCalendar for it, and show the date with a progress state. Load results come
 * back through the listener methods, which pass view work to runOnUi because results may arrive
 * off the main thread. The string becomes today's date on its first read.
 */
package app.calendar;

import com.wellelia.main.MainApp;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import presenter.BasePresenter;

import app.util.AppUtils;
import app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.model.Price;

import app.contract.CalendarDateContract;
import app.contract.CalendarListContract;
import app.contract.CalendarListView;
import app.contract.CalendarListener;

public class CalendarDatePresenter extends BasePresenter<CalendarListView, Object, CalendarListContract> implements CalendarDateContract, CalendarListener {

    /**
     * Always held in the dateFormatPattern form, because shiftDate and onDateClick parse it back
     * with that pattern.
     */
    private String selectedDate;
    private final String dateFormatPattern = "yyyy-MM-dd";

    /**
     * Fills the selection with today's date the first time it is read, so callers of this getter
     * never get null.
     */
    private String getSelectedDate() {
        if (this.selectedDate == null) {
            this.selectedDate = new SimpleDateFormat(this.dateFormatPattern, AppUtils.getSafeLocale()).format(Calendar.getInstance().getTime());
        }
        return this.selectedDate;
    }

    private void onDateSet(DatePickerDialog view, int year, int month, int day) {
        setSelectedDate(year, month, day);
    }

    private void showError(int errorMsgId) {
        getView().showError(errorMsgId);
    }

    private void showEvents(ArrayList<Price> items) {
        getView().showItems(items);
    }

    private void showEmptyState() {
        getView().showEmptyState();
    }

    /**
     * Parses the stored day, adds numDays through Calendar, and formats the result back. Calendar
     * rolls over month and year ends, so -1 from the first of a month gives the last day of the
     * month before. A parse failure leaves the selection unchanged.
     */
    private void shiftDate(int numDays) {
        try {
            final SimpleDateFormat format = new SimpleDateFormat(this.dateFormatPattern, AppUtils.getSafeLocale());
            final Calendar calendar = Calendar.getInstance();

            calendar.setTime(format.parse(getSelectedDate()));
            calendar.add(Calendar.DATE, numDays);

            this.selectedDate = new SimpleDateFormat(this.dateFormatPattern, AppUtils.getSafeLocale()).format(calendar.getTime());
        }
        catch (Exception ignored) {}
    }

    /**
     * The month goes straight into Calendar.MONTH, so it is read as zero-based. Picking the day
     * that is already selected returns before any reload, so the list is not fetched twice.
     */
    private void setSelectedDate(int year, int month, int day) {
        try {
            final Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.MONTH, month);

            final String selectedDate = new SimpleDateFormat(this.dateFormatPattern, AppUtils.getSafeLocale()).format(calendar.getTime());
            if (selectedDate.equals(this.selectedDate)) {
                return;
            }

            this.selectedDate = selectedDate;
            // The selection must already be stored, because getSelectedDate returns it here.
            getComponent().loadCalendar(getSelectedDate());

            // The reload above starts even when no view is attached; only the date display and the
            // progress state wait for a view.
            if (isViewAttached()) {
                getView().showDate(this.selectedDate);
                getView().showProgress();
            }
        }
        catch (Exception ignored) {}
    }

    @Override
    public void showSelectedDate() {
        getView().showDate(getSelectedDate());
    }

    @Override
    public void onNoEvents() {
        // Results may arrive on background threads, so every view update from these callbacks goes
        // through runOnUi.
        runOnUi(this::showEmptyState);
    }

    @Override
    public void onDateChanged() {
        getComponent().loadCalendar(getSelectedDate());
    }

    @Override
    public void onError(int errorMsgId) {
        runOnUi(() -> showError(errorMsgId));
    }

    @Override
    public void onEventsLoaded(ArrayList<Price> items) {
        runOnUi(() -> showEvents(items));
    }

    @Override
    public void onDateClick() {
        if (!isViewAttached()) {
            return;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            // Opens the picker on the stored day. A parse failure ends the method without showing
            // a dialog.
            calendar.setTime(new SimpleDateFormat(this.dateFormatPattern, AppUtils.getSafeLocale()).parse(this.selectedDate));

            final DatePickerDialog dialog = DatePickerDialog.newInstance(
                    (view, year, month, day) -> onDateSet(view, year, month, day),
                    calendar
            );

            dialog.vibrate(false);
            dialog.dismissOnPause(true);
            dialog.setThemeDark(MainApp.isNightMode());

            // The dialog needs a FragmentActivity's support fragment manager; any other host is
            // only logged.
            try { dialog.show(((androidx.fragment.app.FragmentActivity) getActivity()).getSupportFragmentManager(), "CalendarDatePickerDialog"); }
            catch (ClassCastException e) {
                LogUtil.logException(e);
            }
        }
        catch (Exception ignored) {}
    }

    @Override
    public void onPreviousDay() {
        // The date is shifted first, then the new day is loaded and shown; onNextDay does the same
        // with +1.
        shiftDate(-1);
        getComponent().loadCalendar(getSelectedDate());

        if (isViewAttached()) {
            getView().showDate(getSelectedDate());
            getView().showProgress();
        }
    }

    @Override
    public void onNextDay() {
        shiftDate(1);
        getComponent().loadCalendar(getSelectedDate());

        if (isViewAttached()) {
            getView().showDate(getSelectedDate());
            getView().showProgress();
        }
    }

}
