/*
 * Checks small helpers by their inputs and outputs. These are date windows built from stored
 * interval keys, empty or broken JSON pages, filtering calendar events by day, splitting a stored
 * list, converting amounts and the zone offset in minutes.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testing.Screens.day;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import app.model.AlertsResponse;
import app.model.PricesResponse;
import app.model.ProfilesResponse;
import app.model.StatusInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void dateWindowsFromSettings() {
        PrefsHelper.putInt("T_INTERVAL", 2);
        // Interval 2 gives a three-day window, from midnight two days back to the last second of
        // today.
        StatusInfo threeDays = DateRangeHelper.buildRange("T_INTERVAL", "T_FROM", "T_TO", true);
        assertEquals(day(-2, "yyyy-MM-dd") + " 00:00:00", threeDays.getDateFrom());
        assertEquals(day(0, "yyyy-MM-dd") + " 23:59:59", threeDays.getDateTo());

        // For interval 4 the saved bounds come back unchanged. Passing false instead of true cuts
        // the time off and leaves only the date.
        DateRangeHelper.saveRange(new StatusInfo(4, "2024-01-01 00:00:00", "2024-01-31 23:59:59"), "T_INTERVAL", "T_FROM", "T_TO");
        StatusInfo custom = DateRangeHelper.buildRange("T_INTERVAL", "T_FROM", "T_TO", true);
        assertEquals("2024-01-01 00:00:00", custom.getDateFrom());
        assertEquals("2024-01-31 23:59:59", custom.getDateTo());
        assertEquals("2024-01-01", DateRangeHelper.buildRange("T_INTERVAL", "T_FROM", "T_TO", false).getDateFrom());
    }

    @Test
    public void emptyPageIsNotAnError() {
        // An empty items array with one page gives status 1 and no items, and so does an empty
        // items object for videos. Text that is not JSON gives status 2.
        AlertsResponse analyses = MarketJsonParser.parseAnalyses("{\"pagination\":{\"pageCount\":1},\"items\":[]}", 1);
        assertEquals(1, analyses.getStatus());
        assertEquals(0, analyses.items.size());
        ProfilesResponse videos = MarketJsonParser.parseVideos("{\"items\":{}}", 1);
        assertEquals(1, videos.getStatus());
        assertEquals(0, videos.items.size());
        assertEquals(2, MarketJsonParser.parseVideos("Service unavailable", 1).getStatus());
    }

    @Test
    public void calendarDayFilterDropsTheFirstOfTheMonth() {
        String json = "{\"items\":{\"a\":{\"id\":\"1\",\"time\":\"2024-03-01 10:00:00\"},"
                + "\"b\":{\"id\":\"2\",\"time\":\"2024-03-05 09:00:00\"}}}";
        // Of the two events, only the one whose time falls on the requested day is kept, although
        // the other lies in the same month.
        PricesResponse day = MarketJsonParser.parseEventsObservable(json, "2024-03-05").blockingFirst();
        assertEquals(1, day.items.size());
        assertEquals("2", day.items.get(0).getId());
    }

    @Test
    public void storedListSplitsOnAnEscapedSeparator() {
        PrefsHelper.putString("T_LIST", "eurusd|gbpusd");
        // The separator is a regular expression, so the pipe is escaped. Unescaped, it would split
        // between every character.
        assertArrayEquals(new String[]{"eurusd", "gbpusd"}, PrefsHelper.getSplitStrings("T_LIST", "\\|"));
    }

    @Test
    public void converterAndHalfHourZone() {
        assertEquals("10", AppUtils.convertAmount("10", 1f, 1f));
        // Equal rates keep the amount. 25 with rates 2 and 1 gives 12.5, which is 25 × 1 / 2, and
        // whole results have no decimal part.
        assertEquals("12.5", AppUtils.convertAmount("25", 2f, 1f));
        // The default zone is process-wide, so it is put back in finally. Kolkata is +5:30, and
        // 330 shows that half-hour offsets are kept in whole minutes.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("330", AppUtils.getTimeZoneOffsetMinutes());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
