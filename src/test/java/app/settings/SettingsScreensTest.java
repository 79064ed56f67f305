/*
 * Drives the settings activity under Robolectric by opening it with an int "target" extra, as
 * other screens do, which picks the settings screen that is shown. Each test taps rows by their
 * exact visible text, then checks PrefsHelper values, ChangeTracker marks, dialogs and started
 * intents. The helpers build the activity, find a row by scrolling through every adapter position,
 * click it and idle the main looper, so posted work has run before the next assertion. The
 * controller field keeps the latest activity so a test can drive its lifecycle.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.core.ChangeTracker;
import app.lists.CountryCodes;
import app.servers.MetaTraderServersFragment;
import app.servers.ServerSelectionPresenter;
import app.util.PrefsHelper;

/** The settings screens, opened with their "target" as the other screens open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsScreensTest {

    /**
     * Set by every open call, so pause and resume in a test act on the newest activity, and
     * earlier ones are left as they are.
     */
    private ActivityController<SettingsActivity> controller;

    /**
     * A negative target leaves the extra out, as open(-1) does for the main list. setup runs
     * create, start and resume, and idling afterwards lets posted fragment and list work finish
     * before the test reads views.
     */
    private SettingsActivity open(int target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (target >= 0) intent.putExtra("target", target);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * String.valueOf turns a null title into the text "null", so a missing title fails the
     * comparison instead of throwing inside the helper.
     */
    private static String title(SettingsActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text. A
     * partial match does not count, and a leaf that is not a TextView gives false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Searches only inside contentBox, so the list is the one of whichever settings screen is
     * shown there at the moment.
     */
    private static RecyclerView list(SettingsActivity a) {
        return find(a.findViewById(R.id.contentBox), RecyclerView.class);
    }

    /** The row of the shown list that shows the text, scrolled into view. */
    private static View row(SettingsActivity a, String text) {
        RecyclerView rv = list(a);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // Only laid-out positions have view holders. Each position is therefore scrolled to,
            // then the list is measured and laid out again at its current size, so rows far below
            // the top get bound before their holder is asked for.
            rv.scrollToPosition(p);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            // A holder that is still null is skipped rather than failing, and the search goes on
            // to the next position.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null && shows(holder.itemView, text)) return holder.itemView;
        }
        // Reached only when no position shows the exact text, so calling row on its own works as
        // an assertion that such a row exists.
        throw new AssertionError("no row shows " + text);
    }

    private static void tap(SettingsActivity a, String text) {
        // Clicks the whole row view rather than its text view, so the row's own listener runs, and
        // idling lets any navigation or dialog it posts take effect.
        row(a, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void back(SettingsActivity a) {
        // After this the tests find the parent screen's rows again, with the new choice shown as
        // their summary.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private static String pref(String key) {
        // A null default makes an unset key compare as null, not as an empty string.
        return PrefsHelper.getString(key, null);
    }

    @Test
    public void mainScreenShowsTheGroupsOpensTheirScreensAndSavesTheTextSize() {
        // The two row calls only check that these groups are listed on the main screen.
        SettingsActivity a = open(-1);
        assertEquals(str(R.string.settings), title(a));
        row(a, str(R.string.instruments));
        row(a, str(R.string.dividend));
        tap(a, str(R.string.font_size));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.textSizePickerView)).setValue(16);
        dialog.findViewById(R.id.okButtonView).performClick();
        // The size is stored as an int, and 16 differs from the default 14 passed here, so a
        // dialog that saved nothing fails this check.
        assertEquals(16, PrefsHelper.getInt("ARTICLES_FONT_SIZE", 14));
        tap(a, str(R.string.tech_analysis));
        assertEquals(str(R.string.technical_analysis_settings), title(a));
    }

    @Test
    public void analyticsFilterStoresPairsAndPeriodForTheList() {
        PrefsHelper.putString("TECH_ANAL_PAIR_LIKE", "eurusd,gbpusd,usdjpy");
        // Consumes any mark left for list 1 from earlier, so the assertTrue below can pass only
        // through the tick made in this test.
        ChangeTracker.getInstance().consumeChange(1);
        SettingsActivity a = open(2);
        tap(a, str(R.string.currency));
        tap(a, "GBPUSD");
        // Unticking GBPUSD removes it from the stored list and keeps the other two in their order
        // and lower case.
        assertEquals("eurusd,usdjpy", pref("TECH_ANAL_PAIR_LIKE"));
        assertTrue(ChangeTracker.getInstance().consumeChange(1));
        back(a);
        // The summary row shows the stored pairs in upper case, joined by a comma and a space.
        row(a, "EURUSD, USDJPY");
        // The tab lists the analyses of both pairs that stay ticked, and of no other.
        RecyclerView rv = tab(1).get().findViewById(R.id.analRecyclerView);
        // The count is not checked exactly; more than six rows only means the tab's list has
        // loaded before it is read.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 6);
        String listed = rows(rv).toString();
        assertTrue(listed, listed.contains("EUR/USD: range trading|") && listed.contains("USD/JPY: pressure from sellers|"));
        assertFalse(listed, listed.contains("GBP/USD"));
        tap(a, str(R.string.date_filter));
        tap(a, str(R.string.last_3_days));
        // Last 3 days is stored as interval 2.
        assertEquals(2, PrefsHelper.getInt("TECH_ANAL_DATE_INTERVAL", 0));
        back(a);
        row(a, str(R.string.last_3_days));
    }

    @Test
    public void calendarHolidaysConverterAndDividendFilters() {
        SettingsActivity a = open(5);
        tap(a, str(R.string.priority_no_dots));
        tap(a, str(R.string.low));
        tap(a, str(R.string.medium));
        // After the low and medium taps, the stored list holds only "3".
        assertEquals("3", pref("CALENDAR_PRIORITY"));
        back(a);
        tap(a, str(R.string.countries_settings));
        tap(a, str(R.string.all_europe));
        // A region row stores every code of the region, joined by commas in the order CountryCodes
        // returns them.
        assertEquals(String.join(",", CountryCodes.europeCodes()), pref("CALENDAR_COUNTRIES"));

        // Each open builds a new activity for its target and replaces the controller, while the
        // earlier activities stay open.
        a = open(6);
        tap(a, str(R.string.countries_settings));
        tap(a, str(R.string.all_asia));
        assertEquals(String.join(",", CountryCodes.asiaCodes()), pref("HOLIDAYS_COUNTRIES"));

        PrefsHelper.putString("CONVERTER_CURRENCIES", "USD,EUR,GBP,JPY");
        a = open(7);
        tap(a, str(R.string.currency_filter));
        tap(a, "JPY");
        // Unticking the last of four currencies leaves the first three in their order.
        assertEquals("USD,EUR,GBP", pref("CONVERTER_CURRENCIES"));

        a = open(8);
        tap(a, str(R.string.date_filter));
        tap(a, str(R.string.today));
        // Today is stored as interval 1, against 2 for last 3 days above.
        assertEquals(1, PrefsHelper.getInt("DIVIDENDS_DATE_INTERVAL", 0));
    }

    @Test
    public void notificationSwitchesChangeTheStoredFlags() {
        SettingsActivity a = open(9);
        tap(a, str(R.string.tech_analysis));
        assertTrue(PrefsHelper.getBoolean("TECH_NOTIFICATIONS", false));
        tap(a, str(R.string.additional_events));
        assertTrue(PrefsHelper.getBoolean("EVENT_NOTIFICATIONS", false));
        tap(a, str(R.string.tech_analysis));
        // Each tap flips its flag, so this second tap turns it off. A default of true here makes
        // the check fail if the key were unset rather than false.
        assertFalse(PrefsHelper.getBoolean("TECH_NOTIFICATIONS", true));
        tap(a, str(R.string.calendar));
        // The calendar row opens a dialog of lead times. The option is found by its formatted
        // text, and the loop climbs to the nearest ancestor with a click listener, since the text
        // view itself need not be clickable.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, RuntimeEnvironment.getApplication().getString(R.string.notify_before, "5"),
                View.FIND_VIEWS_WITH_TEXT);
        View option = found.get(0);
        while (!option.hasOnClickListeners()) option = (View) option.getParent();
        option.performClick();
        assertEquals("5m", pref("CALENDAR_NOTIFICATIONS_INTERVAL"));
        tap(a, str(R.string.system_notification_settings_title));
        // The row starts the platform's app notification settings screen, and the activity's
        // shadow records that intent.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void resetAllBringsBackTheDefaultsAndMarksEveryList() {
        PrefsHelper.putString("CALENDAR_PRIORITY", "3");
        PrefsHelper.putString("ALL_ANAL_PAIR_LIKE", "eurusd");
        PrefsHelper.putInt("ARTICLES_FONT_SIZE", 17);
        // Every mark from 0 to 14 is consumed first, so the marks asserted after the reset can
        // only come from the reset itself.
        for (int i = 0; i < 15; i++) ChangeTracker.getInstance().consumeChange(i);
        SettingsActivity a = open(0);
        tap(a, str(R.string.reset_settings));
        // The reset happens only once OK in the confirmation dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonView).performClick();
        ShadowLooper.idleMainLooper();
        // The defaults after a reset are all three priorities, an empty pair list and a font size
        // of 14.
        assertEquals("1,2,3", pref("CALENDAR_PRIORITY"));
        assertEquals("", pref("ALL_ANAL_PAIR_LIKE"));
        assertEquals(14, PrefsHelper.getInt("ARTICLES_FONT_SIZE", 0));
        // Only these list ids are asserted as marked, and the others are not checked either way.
        for (int i : new int[]{0, 1, 2, 3, 6, 9, 10}) assertTrue(ChangeTracker.getInstance().consumeChange(i));
    }

    @Test
    public void resetDatePeriodStaysAllTimeAfterReturning() {
        PrefsHelper.putInt("FUND_ANAL_DATE_INTERVAL", 3);
        SettingsActivity a = open(3);
        // Interval 3 shows as last week before the reset.
        row(a, str(R.string.last_week));
        tap(a, str(R.string.reset_settings));
        // Pausing and resuming makes the screen show its rows again, so the all time row must hold
        // after the activity comes back, not only right after the tap.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        row(a, str(R.string.all_time));
    }

    @Test
    public void customPeriodInsertsItsTwoDateRows() {
        SettingsActivity a = open(8);
        tap(a, str(R.string.date_filter));
        int[] inserted = new int[2];
        // Records the start and length of the next insertion into the adapter of the shown list.
        list(a).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        tap(a, str(R.string.time_interval));
        // Choosing time interval inserts exactly two rows at position 6, the from and to date
        // rows, instead of only changing rows in place.
        assertEquals(6, inserted[0]);
        assertEquals(2, inserted[1]);
        row(a, str(R.string.date_from));
        row(a, str(R.string.date_to));
    }

    @Test
    public void serversTargetListsTheTradingServers() throws Exception {
        SettingsActivity a = open(10);
        assertEquals(str(R.string.metarrader_servers), title(a));
        // The server list fills later, so the test waits for a first row before searching.
        waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        row(a, "Live-ECN");
        row(a, "Demo-Server");

        // A fault: answers that came just as the screen closed crashed it, as its views were already released.
        ServerSelectionPresenter p = (ServerSelectionPresenter) ((MetaTraderServersFragment) a.getSupportFragmentManager().findFragmentByTag("MetaTraderServerFragment")).getPresenter();
        // No assertion follows, so the test fails only if delivering the error and empty answers
        // while the activity closes throws.
        answersAsItCloses(controller, () -> { p.onServersError(R.string.connection_error); p.onServersEmpty(); });
    }
}
