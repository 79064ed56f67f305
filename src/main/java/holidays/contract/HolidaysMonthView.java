/*
 * Rendering callbacks that the holidays presenter drives. Errors arrive as string resource ids, in
 * the form the loader emits them.
 */
package holidays.contract;

import java.util.ArrayList;

import app.model.Holiday;

/**
 * The holidays tab's fragment. Months are "yyyy-MM" texts.
 */
public interface HolidaysMonthView {
    void showMonth(String month);

    void showHolidays(String month, ArrayList<Holiday> holidays);

    void showEmpty();

    void showError(int errorMessage);

    void showProgress();
}
