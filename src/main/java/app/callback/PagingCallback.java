package app.callback;

import java.util.ArrayList;

import app.model.Holiday;

/**
 * The holiday calendar's taps: a day with its holidays, or a day of the previous or next month.
 */
public interface PagingCallback {
    void onPreviousMonthSelected(int day);
    void onDaySelected(int day, int month, int year, ArrayList<Holiday> holidays);
    void onNextMonthSelected(int day);
}
