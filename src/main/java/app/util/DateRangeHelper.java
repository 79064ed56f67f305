/*
 * Turns a stored period choice into a from/to date range, and gives the label for that choice.
 * buildRange reads the period code saved under intervalKey through PrefsHelper and builds a
 * StatusInfo whose bounds are yyyy-MM-dd strings, with start-of-day and end-of-day times appended
 * unless told not to. saveRange writes a range back under the same three keys, and periodLabel
 * maps the same codes to string resources.
 */
package app.util;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.model.StatusInfo;

public class DateRangeHelper {
    /**
     * Gives today's date in the yyyy-MM-dd pattern that shiftDate parses and that the stored
     * custom bounds use.
     */
    private static String currentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getSafeLocale());
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static StatusInfo rangeFor(String intervalKey, String fromKey, String toKey) {
        return buildRange(intervalKey, fromKey, toKey, true);
    }

    /**
     * Codes 2 and 3 include today, so code 2 spans three calendar days and code 3 spans seven.
     * Code 4 reads both bounds from preferences. Any other code, including 0 when nothing is
     * stored, runs from one year back to seven days ahead.
     */
    public static StatusInfo buildRange(String intervalKey, String fromKey, String toKey, boolean addZeroTimes) {
        int code = PrefsHelper.getInt(intervalKey, 0);
        StatusInfo range;

        switch (code) {
            case 1:
                String today = currentDate();
                range = new StatusInfo(1,
                        today + " 00:00:00",
                        today + " 23:59:59");
                break;

            case 2:
                range = new StatusInfo(2,
                        shiftDate(-2, 0) + " 00:00:00",
                        currentDate() + " 23:59:59");
                break;

            case 3:
                range = new StatusInfo(3,
                        shiftDate(-6, 0) + " 00:00:00",
                        currentDate() + " 23:59:59");
                break;

            case 4:
                range = new StatusInfo(4,
                        PrefsHelper.getString(fromKey, "") + " 00:00:00",
                        PrefsHelper.getString(toKey, "") + " 23:59:59");
                break;

            default:
                range = new StatusInfo(0,
                        shiftDate(-1, 2) + " 00:00:00",
                        shiftDate(+7, 0) + " 23:59:59");
                break;
        }

        // With addZeroTimes false, the appended times are stripped again, leaving bare dates in
        // the same form that saveDateRange stores.
        if (!addZeroTimes) {
            range.setDateFrom(range.getDateFrom().replace(" 00:00:00", ""));
            range.setDateTo(range.getDateTo().replace(" 23:59:59", ""));
        }

        return range;
    }

    public static void saveRange(StatusInfo range, String intervalKey, String fromKey, String toKey) {
        PrefsHelper.saveDateRange(range, intervalKey, fromKey, toKey);
    }

    /**
     * The codes match buildRange's cases, and every unknown code falls back to the label for its
     * default range.
     */
    public static String periodLabel(int code) {
        switch (code) {
            case 1:
                return MainApp.appContext.getString(R.string.today);

            case 2:
                return MainApp.appContext.getString(R.string.last_3_days);

            case 3:
                return MainApp.appContext.getString(R.string.last_week);

            case 4:
                return MainApp.appContext.getString(R.string.time_interval);

            default:
                return MainApp.appContext.getString(R.string.all_time);
        }
    }

    // unit: 1 shifts by months, 2 by years, anything else by days
    private static String shiftDate(int delta, int unit) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getSafeLocale());
            Calendar calendar = (Calendar) Calendar.getInstance().clone();

            // Parsing today's formatted date sets the time of day to midnight, so each shift
            // starts from the start of today. For example, delta -6 with unit 0 yields the date
            // six days before today.
            calendar.setTime(sdf.parse(currentDate()));

            switch (unit) {
                case 1:
                    calendar.add(Calendar.MONTH, delta);
                    break;
                case 2:
                    calendar.add(Calendar.YEAR, delta);
                    break;
                default:
                    calendar.add(Calendar.DAY_OF_MONTH, delta);
                    break;
            }

            return new SimpleDateFormat("yyyy-MM-dd", AppUtils.getSafeLocale()).format(calendar.getTime());
        } catch (Exception e) {
            return currentDate();
        }
    }
}
