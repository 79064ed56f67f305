/*
 * A single call carries everything the day dialog shows.
 */
package holidays.contract;

import java.util.ArrayList;

import app.model.Holiday;

/**
 * The day dialog: day of month, weekday name and that day's holidays.
 */
public interface HolidaysView {
    void showHoliday(int day, String dayOfWeek, ArrayList<Holiday> holidays);
}
