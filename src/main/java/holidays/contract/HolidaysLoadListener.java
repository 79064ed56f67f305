/*
 * The callbacks a holidays loader reports to, one per request. The data callbacks carry the
 * requested "yyyy-MM" month back.
 */
package holidays.contract;

import java.util.ArrayList;

import app.model.Holiday;

/**
 * Outcome of a month's holidays load; calls come on the loader's executor thread.
 */
public interface HolidaysLoadListener {
    void onHolidays(String month, ArrayList<Holiday> holidays);

    void onEmpty(String month);

    void onError(int errorMessage);
}
