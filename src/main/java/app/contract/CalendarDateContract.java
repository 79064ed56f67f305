/*
 * None of these calls take arguments; the date they act on is not passed in.
 */
package app.contract;

/**
 * The calendar tab's presenter as its fragment drives it: day paging, the date picker and reloads.
 */
public interface CalendarDateContract {
    void onPreviousDay();

    void onNextDay();

    void onDateClick();

    void onDateChanged();

    void showSelectedDate();

    void onPause();
}
