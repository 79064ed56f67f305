/*
 * Exercises the economic calendar, holidays and dividends tabs and the event screen, matching the
 * '|'-joined texts of rows and grid cells once they have settled. Every test runs in UTC: the
 * Before method sets it and the After method puts the old default back, because expected times
 * such as 06:00 and each day's window follow the default zone, and TimezonePrefs has to be
 * refreshed after a change. A changed setting reaches an open tab only after
 * ChangeTracker.increment for that tab number followed by a pause and resume. Several tests hand
 * lists straight to a fragment back to back and check that the last one given is what shows.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.ViewCalendarRouterActivity;
import com.wellelia.main.code.views.HolidayCalendarView;
import com.wellelia.roboforex.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import app.adapters.BriveViaAdapter;
import app.brivevia.BriveViaListFragment;
import app.brivevia.BriveViaListPresenter;
import app.core.ChangeTracker;
import app.core.TimezonePrefs;
import app.model.CalendarEvent;
import app.model.CalendarInfo;
import app.model.Price;
import app.util.PrefsHelper;
import calendar.CalendarInfoFragment;

/** Tabs 6 (economic calendar), 8 (holidays), 10 (dividends) and the event screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CalendarScreensTest {

    /**
     * Read when the test instance is built, before utc() runs, so zone() can restore the JVM-wide
     * default that other tests rely on.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Called after setDefault so that TimezonePrefs uses the new default; the half-hour-zone
        // test repeats the same pair for its own zone.
        TimezonePrefs.refreshTimezone();
    }

    @After
    public void zone() {
        // Only the default is restored here, and the next test's utc() refreshes TimezonePrefs
        // again.
        TimeZone.setDefault(zone);
    }

    /** The rows once they show every expected text and not the unexpected one ("" for none). */
    private static String shown(RecyclerView rv, String unexpected, String... expected) {
        // Rows are joined with newlines, so one expected text can span a row boundary, as the
        // dividends test does with a date header followed by its first row.
        return await(() -> String.join("\n", rows(rv)), s -> {
            for (String e : expected) if (!s.contains(e)) return false;
            // With an unexpected text given, the wait also lasts until that text has left the
            // list, which lets a test wait for the previous day to disappear.
            return unexpected.isEmpty() || !s.contains(unexpected);
        });
    }

    @Test
    public void calendarTabShowsTheDayPagesAndFollowsTheSettings() {
        ActivityController<SingleTabActivity> c = tab(6);
        RecyclerView rv = c.get().findViewById(R.id.calendarRecyclerView);
        // The UTC day holds the 06:00 retail row, Tankan and Ifo, but not Initial Jobless Claims,
        // which the next step shows belongs to the following day.
        shown(rv, "Initial Jobless Claims", "06:00|United Kingdom|Medium|Retail Sales m/m|-0.3%|0.5%|0.2%|", "Tankan", "Ifo");

        c.get().findViewById(R.id.nextDay).performClick();
        shown(rv, "Retail Sales", "Initial Jobless Claims", "Employment Change");

        c.get().findViewById(R.id.dateButton).performClick();
        ShadowLooper.idleMainLooper();
        // The picker only exists once the main looper has run the click, and it is found by its
        // fragment tag.
        DatePickerDialog picker = (DatePickerDialog) c.get().getSupportFragmentManager().findFragmentByTag("CalendarDatePickerDialog");
        Calendar twoDays = Calendar.getInstance();
        twoDays.add(Calendar.DAY_OF_MONTH, 2);
        // The listener is called directly with a date two days ahead; the month is passed
        // zero-based, as Calendar returns it.
        picker.getOnDateSetListener().onDateSet(picker, twoDays.get(Calendar.YEAR), twoDays.get(Calendar.MONTH), twoDays.get(Calendar.DAY_OF_MONTH));
        shown(rv, "Employment Change", "RBA Cash Rate");
        // Going back one day from the picked date gives tomorrow's list again.
        c.get().findViewById(R.id.previousDay).performClick();
        shown(rv, "RBA Cash Rate", "Initial Jobless Claims", "Employment Change");

        PrefsHelper.putString("CALENDAR_PRIORITY", "1");
        // increment(6) marks tab 6 as changed, and the pause and resume that follow make it reload
        // with the new prefs; with priority "1" alone, Employment Change drops out.
        ChangeTracker.getInstance().increment(6);
        c.pause().resume();
        shown(rv, "Employment Change", "Initial Jobless Claims");

        PrefsHelper.putString("CALENDAR_PRIORITY", "1,2,3");
        // Keeping every priority but only country "CA" hides Initial Jobless Claims while
        // Employment Change stays.
        PrefsHelper.putString("CALENDAR_COUNTRIES", "CA");
        ChangeTracker.getInstance().increment(6);
        c.pause().resume();
        shown(rv, "Initial Jobless Claims", "Employment Change");

        rv.getChildAt(1).performClick();
        Intent opened = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ViewCalendarRouterActivity.class.getName(), opened.getComponent().getClassName());
        // The second visible row opens the event screen with its id as the "id" extra.
        assertEquals("107", opened.getStringExtra("id"));
    }

    @Test
    public void eventScreenShowsTheEventAndItsHistoryNewestFirst() throws Exception {
        ViewCalendarRouterActivity a = launch(ViewCalendarRouterActivity.class, new Intent().putExtra("id", "103"));
        RecyclerView rv = a.findViewById(R.id.calendarRecyclerView);
        List<String> history = await(() -> rows(rv), r -> r.size() == 3);
        // History rows run newest first: row 0 is dated 30 days back and row 2 starts with the
        // date 90 days back.
        assertEquals(day(-30, "yyyy-MM-dd") + "|-0.3%|-0.3%|0.2%|", history.get(0));
        assertTrue(history.get(2).startsWith(day(-90, "yyyy-MM-dd")));
        // Only the part above the "History" header is compared, with newlines removed, by
        // splitting the texts of the title's parent.
        assertEquals("Retail Sales m/m|United Kingdom|06:00|Medium|Previous|Actual|Forecast|-0.3%|0.5%|0.2%|"
                + "Change in the total value of sales at the retail level.|",
                texts((View) a.findViewById(R.id.title).getParent()).split("History")[0].replace("\n", ""));

        // Histories handed in back to back, the first one's diff still waiting: the later one shows,
        // an empty one too.
        CalendarInfoFragment f = (CalendarInfoFragment) a.getSupportFragmentManager().findFragmentByTag("CalendarInfoFragment");
        // Builds the event with one history entry per digit, each on the first of that month in
        // 2024; "432" gives April, March and February, and only the digits 1 to 9 make a valid
        // month this way.
        Function<String, CalendarInfo> info = months -> {
            CalendarInfo i = new CalendarInfo("103", "2024-05-01 06:00:00", "GB", "United Kingdom", "Retail Sales m/m", "2", "", "", "", "en", "", "");
            i.events = new ArrayList<>();
            for (char m : months.toCharArray()) i.events.add(new CalendarEvent("2024-0" + m + "-01", "1%", "", ""));
            return i;
        };
        f.onFilterApplied(info.apply("432"));
        await(() -> rows(rv), r -> r.size() == 3 && r.get(0).startsWith("2024-04-01"));
        f.onFilterApplied(info.apply("5432"));
        Thread.sleep(100); // its diff is done and waits for the main thread
        f.onFilterApplied(info.apply("43"));
        // The empty fields show as "-", so each row reads date, "-", "1%", "-"; two rows mean the
        // pending four-entry list never replaced the later two-entry one.
        assertEquals(List.of("2024-04-01|-|1%|-|", "2024-03-01|-|1%|-|"), await(() -> rows(rv), r -> r.size() == 2));
        f.onFilterApplied(info.apply("5432"));
        Thread.sleep(100);
        // An empty string gives an empty history, and after the looper settles it must also win
        // over the pending four-entry diff, leaving no rows.
        f.onFilterApplied(info.apply(""));
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(rv).size());
    }

    @Test
    public void holidaysTabShowsTheMonthWithFlagsOpensADayAndPages() {
        // With no country filter, today's cell has four children: the second is a flag image and
        // the fourth reads "+1". Filtering to two countries below drops it to three.
        PrefsHelper.putString("HOLIDAYS_COUNTRIES", "");
        ActivityController<SingleTabActivity> c = tab(8);
        ViewGroup grid = c.get().findViewById(R.id.holidaysCalendarContainer);
        TextView month = c.get().findViewById(R.id.monthTitle);
        ViewGroup todayCell = await(() -> cell(grid, day(0, "d")), v -> v != null);
        assertEquals(4, todayCell.getChildCount());
        assertTrue(todayCell.getChildAt(1) instanceof ImageView);
        assertEquals("+1", ((TextView) todayCell.getChildAt(3)).getText().toString());

        todayCell.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's first text is today's day number, followed by each holiday name and its
        // country.
        String dialog = await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), t -> t.contains("Founding Day"));
        assertTrue(dialog, dialog.startsWith(day(0, "d") + "|"));
        assertTrue(dialog, dialog.contains("Bank Holiday|United Kingdom|Founding Day|Japan|National Day |United States|"));
        ShadowDialog.getLatestDialog().dismiss();

        // A month without holidays still shows its days; reload brings back this month with today marked.
        HolidayCalendarView view = find(grid, HolidayCalendarView.class);
        // February 2020 with no holidays still draws its days, and waiting for day 29 checks that
        // the leap day is there.
        view.setData("2020-02", new ArrayList<>());
        await(() -> cell(grid, "29"), v -> v != null);
        view.reload();
        // After reload, today's number in the current month is drawn in white.
        await(() -> cell(grid, day(0, "d")), v -> v != null && ((TextView) v.getChildAt(0)).getCurrentTextColor() == Color.WHITE);

        PrefsHelper.putString("HOLIDAYS_COUNTRIES", "GB,JP");
        ChangeTracker.getInstance().increment(8);
        c.pause().resume();
        assertEquals(3, await(() -> cell(grid, day(0, "d")), v -> v != null && v.getChildCount() == 3).getChildCount());

        String thisMonth = month.getText().toString();
        c.get().findViewById(R.id.nextMonth).performClick();
        await(() -> month.getText().toString(), t -> !t.equals(thisMonth));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // "LLLL" is the stand-alone month name in the default locale, so the title must read as
        // the next month and year.
        assertEquals(new SimpleDateFormat("LLLL yyyy").format(next.getTime()), month.getText().toString());
    }

    /** The day cell of the shown month with the given day number, once the grid is drawn. */
    private static ViewGroup cell(ViewGroup v, String dayNumber) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            // A cell is a ViewGroup inside a TableRow whose first child is an opaque TextView with
            // the day number; cells drawn with a lowered alpha never match.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof TextView && child.getParent() instanceof android.widget.TableRow
                    && ((ViewGroup) child).getChildAt(0).getAlpha() == 1f
                    && dayNumber.contentEquals(((TextView) ((ViewGroup) child).getChildAt(0)).getText())) return (ViewGroup) child;
            // The search is depth-first, so the first match in child order wins, and null comes
            // back when no cell matches.
            if (child instanceof ViewGroup) {
                ViewGroup found = cell((ViewGroup) child, dayNumber);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dividendsTabListsUnderDateHeadersAndLoadsTheNextPageAtTheEnd() {
        RecyclerView rv = tab(10).get().findViewById(R.id.briveViaRecyclerView);
        List<String> first = await(() -> rows(rv), r -> r.size() > 3);
        // The list opens with the date header seven days ahead.
        assertEquals(day(7, "d MMMM yyyy") + "|", first.get(0));
        // substring(0, 23) keeps only the first row's name, ticker and "Price" label, leaving out
        // the values after them.
        assertEquals("AbbVie Inc.|ABBV|Price|", first.get(1).substring(0, 23));
        String page1 = shown(rv, "", day(0, "d MMMM yyyy") + "|\nVerizon|VZ|", "Pfizer Inc.|PFE|");
        // The first and last index of today's header are equal, so that date appears under exactly
        // one header.
        assertEquals(page1.indexOf(day(0, "d MMMM yyyy")), page1.lastIndexOf(day(0, "d MMMM yyyy")));

        // Each poll scrolls far down, so the end of the list keeps asking for the next page until
        // all 49 items are in.
        await(() -> { rv.scrollBy(0, 100000); return rv.getAdapter().getItemCount(); }, n -> n == 49);
        List<String> all = rows(rv);
        assertTrue(all.toString(), all.get(all.size() - 1).startsWith("Apple Inc.|AAPL|"));
    }

    /** A fault: a pull to refresh while the next page loaded counted both answers, so the next page was skipped. */
    @Test
    public void dividendsRefreshWhileTheNextPageLoadsStartsTheListAnew() throws Exception {
        ActivityController<SingleTabActivity> c = tab(10);
        SingleTabActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.briveViaRecyclerView);
        await(() -> rows(rv), r -> r.size() > 3);
        // The scroll reaches the end of page 1, and the refresh below is started while that
        // request is in flight.
        rv.scrollBy(0, 100000); // the end asks for page 2
        BriveViaListFragment f = (BriveViaListFragment) a.getSupportFragmentManager().findFragmentByTag("SingleTabFragment10");
        f.onRefresh();
        // Scrolling up and then down each round reaches the end again, so every page is requested
        // until the adapter reports that everything is loaded.
        waitFor(() -> { rv.scrollBy(0, -100000); rv.scrollBy(0, 100000); return ((BriveViaAdapter) rv.getAdapter()).isAllLoaded(); });
        List<String> all = rows(rv);
        // The count is the same 49 as in a plain load, ending with the same last row.
        assertEquals(49, all.size());
        assertTrue(all.toString(), all.get(all.size() - 1).startsWith("Apple Inc.|AAPL|"));

        // A fault: answers that came just as the screen closed crashed it, as its views were already released.
        BriveViaListPresenter p = (BriveViaListPresenter) f.getPresenter();
        // The callbacks run as the screen closes: an error, an empty result and an empty item
        // list.
        answersAsItCloses(c, () -> { p.onError(R.string.connection_error); p.onEmpty(); p.onItems(new ArrayList<>(), false, true); });
    }

    /** A day without events shows the empty text; the day before brings its list back. */
    @Test
    public void calendarDayWithoutEventsThenADayWithEvents() throws Exception {
        ActivityController<SingleTabActivity> c = tab(6);
        RecyclerView rv = c.get().findViewById(R.id.calendarRecyclerView);
        shown(rv, "", "Retail Sales m/m");
        // Days 1 to 3 after today each have events; day 4 has none, so the loop only waits on the
        // first three.
        for (int d = 1; d <= 4; d++) {
            c.get().findViewById(R.id.nextDay).performClick();
            if (d < 4) shown(rv, "", d == 1 ? "Employment Change" : d == 2 ? "RBA Cash Rate" : "Industrial Production");
        }
        await(() -> c.get().findViewById(R.id.contentErrorText).getVisibility(), v -> v == View.VISIBLE);
        c.get().findViewById(R.id.previousDay).performClick();
        shown(rv, "", "Industrial Production");
        // Day 3 shows two rows once it comes back.
        assertEquals(2, rows(rv).size());

        // Days handed in back to back, the first one's diff still waiting: the later day shows, an
        // empty one too.
        CalendarListFragment f = (CalendarListFragment) c.get().getSupportFragmentManager().findFragmentByTag("SingleTabFragment6");
        // Builds one event per digit, at that digit's hour; "0123" gives events at 00:00 through
        // 03:00.
        Function<String, ArrayList<Price>> events = ids -> {
            ArrayList<Price> l = new ArrayList<>();
            for (char id : ids.toCharArray()) l.add(new Price("" + id, "2024-05-01 0" + id + ":00:00", "GB", "United Kingdom", "Event " + id, "2", "", "", "", "en", ""));
            return l;
        };
        f.showItems(events.apply("123"));
        List<String> three = shown(rv, "Industrial Production", "Event 3").lines().toList();
        f.showItems(events.apply("0123"));
        Thread.sleep(100); // its diff is done and waits for the main thread
        f.showItems(events.apply("12"));
        // Two events give three rows, matching the first three rows of the three-event list, so
        // the list carries one row more than its events.
        assertEquals(three.subList(0, 3), await(() -> rows(rv), r -> r.size() == 3));
        f.showItems(events.apply("123"));
        Thread.sleep(100);
        f.showEmptyState();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.contentErrorText).getVisibility());
        // The empty state still leaves one item in the adapter.
        assertEquals(1, rv.getAdapter().getItemCount());

        // A fault: answers that came just as the screen closed crashed it, as its views were already released.
        CalendarDatePresenter p = (CalendarDatePresenter) f.getPresenter();
        // The callbacks run as the screen closes: an error and a day with no events.
        answersAsItCloses(c, () -> { p.onError(R.string.connection_error); p.onNoEvents(); });
    }

    /** An event the server doesn't know shows the error with its retry, which asks again. */
    @Test
    public void eventScreenForAnUnknownEventShowsTheErrorAndRetries() {
        ViewCalendarRouterActivity a = launch(ViewCalendarRouterActivity.class, new Intent().putExtra("id", "999"));
        View error = a.findViewById(R.id.network_error_layout);
        assertEquals("Unknown error|Retry|", await(() -> texts(error), t -> !t.isEmpty()));
        a.findViewById(R.id.reload_network_button).performClick();
        // Retry shows the loading bar at once, before the error returns.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadingBar).getVisibility());
        assertEquals("Unknown error|Retry|", await(() -> texts(error), t -> !t.isEmpty()));
    }

    /** A fault: a half-hour zone lost its 30 minutes, so times were off and the day's window was wrong. */
    @Test
    public void calendarInAHalfHourZone() {
        // Kolkata is UTC+5:30, so the 06:00 UTC event must read 11:30 and 08:00 UTC must read
        // 13:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TimezonePrefs.refreshTimezone();
        RecyclerView rv = tab(6).get().findViewById(R.id.calendarRecyclerView);
        // Tankan, present in the UTC day, must fall outside the day's window once that window is
        // taken in the shifted zone.
        assertFalse(shown(rv, "", "11:30|United Kingdom|", "13:30|Germany|").contains("Tankan"));
    }
}
