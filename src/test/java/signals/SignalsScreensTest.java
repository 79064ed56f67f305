/*
 * Opens the signals tab (4) and the market tab (5) through SingleTabActivity and reads their lists
 * as rows of pipe-joined texts, waiting on the main looper until the server's answers arrive.
 * Dialogs are driven through their views: the timeframe radios and the pair picker. Signal screens
 * are launched from the intent a row tap records, because Robolectric only records started
 * activities. The terminal hand-over chains the signal screen, SettingsActivity as a for-result
 * picker, and the chart view intent, passing results back by hand. Stored preferences shape what
 * the lists show, so each test resets them first.
 */
package signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.ViewSignalsRouterActivity;
import com.wellelia.main.code.views.AlertRadioView;
import com.wellelia.roboforex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.PrefsHelper;

/** Tabs 4 (signals) and 5 (market sentiment), the signal screen and the MetaTrader hand-over, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SignalsScreensTest {

    /** The preferences outlive one test (PrefsHelper keeps them for the process, as on Android). */
    @Before
    public void defaults() {
        // The list starts on timeframe m1, in list view rather than classic view, with EURUSD as
        // the classic picker pair.
        PrefsHelper.putString("SIGNALS_TIMEFRAME", "m1");
        PrefsHelper.putBoolean("SIGNALS_CLASSIC_VIEW", false);
        PrefsHelper.putString("SIGNALS_PICKER_PAIR", "EURUSD");
        // No favourites, so rows keep the server's order until the favourite test moves XAG/USD
        // up.
        PrefsHelper.putStringArray("SIGNALS_FAVORITES", new String[0]);
    }

    /**
     * Waits until one row equals the expected texts exactly, such as "EUR/USD|Buy|", then returns
     * all rows.
     */
    private static List<String> awaitRows(RecyclerView rv, String expected) {
        return await(() -> rows(rv), r -> r.contains(expected));
    }

    /**
     * Matches the row by prefix of its texts, so "XAG/USD" finds "XAG/USD|Sell|". A miss throws
     * AssertionError and is reported as a test failure.
     */
    private static View row(RecyclerView rv, String startingWith) {
        for (View row : rowViews(rv)) if (texts(row).startsWith(startingWith)) return row;
        throw new AssertionError("no row " + startingWith);
    }

    /**
     * Walks the dialog's views depth first. After a click the method returns only from that view,
     * and the parent loop goes on, so every radio whose text starts with the given text is
     * clicked.
     */
    private static void clickRadio(View v, String text) {
        if (v instanceof AlertRadioView && texts(v).startsWith(text)) { v.performClick(); return; }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickRadio(((ViewGroup) v).getChildAt(i), text);
    }

    @Test
    public void listShowsTheTimeframeChosenInTheDialogForEveryPair() {
        // Tab 4 is the signals list; its first answer is for the m1 timeframe.
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "EUR/USD|Buy|");
        assertTrue(rows(rv).contains("USD/JPY|Buy|"));

        a.findViewById(R.id.timeframeButton).performClick();
        // The latest dialog is the one the timeframe button just opened.
        clickRadio(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "D1");
        // Under D1, USD/JPY reads Active sell instead of Buy, so waiting for that row proves the
        // D1 answer replaced the m1 one.
        awaitRows(rv, "USD/JPY|Active sell|");
        assertTrue(rows(rv).contains("EUR/USD|Neutral|"));
        assertTrue(rows(rv).contains("AUD/USD|Buy|"));
        assertEquals("D1", ((TextView) a.findViewById(R.id.timeframeTitle)).getText().toString());
    }

    /** Also a fault: a stored pair not among the answer's left the picker with no choice, and OK crashed. */
    @Test
    public void classicViewShowsOnePairAndThePairPickerChangesIt() {
        // A stored pair that the answer does not contain, so the picker has to fall back to one
        // that it does.
        PrefsHelper.putString("SIGNALS_PICKER_PAIR", "USDRUB");
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "EUR/USD|Buy|");
        // Switches to classic view: one card for a single pair instead of a row per pair.
        shadowOf(a).clickMenuItem(R.id.menu_change_view);
        // rowViews runs inside the supplier to force a layout each round. Otherwise getChildAt(0)
        // would stay null or stale after the adapter changes.
        View card = await(() -> { rowViews(rv); return rv.getChildAt(0); }, v -> v != null && v.findViewById(R.id.m1_rec) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The unknown USDRUB gives way to EUR/USD, the pair the card shows.
        assertEquals("EUR/USD", ((TextView) card.findViewById(R.id.signalsPickerPairTitle)).getText().toString());

        card.findViewById(R.id.signalsPickerButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("EURUSD", PrefsHelper.getString("SIGNALS_PICKER_PAIR", ""));
        // The card's inner list is filled for the confirmed pair.
        assertEquals(7, ((RecyclerView) card.findViewById(R.id.recycler_layout)).getAdapter().getItemCount());

        card.findViewById(R.id.signalsPickerButton).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first RecyclerView in the dialog's tree is its list of pairs.
        RecyclerView pairs = find(picker.getWindow().getDecorView(), RecyclerView.class);
        row(pairs, "USD/JPY").performClick();
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The card is rebuilt after the choice; the test waits until its title names the new pair.
        View shown = await(() -> { rowViews(rv); return rv.getChildAt(0); },
                v -> "USD/JPY".contentEquals(((TextView) v.findViewById(R.id.signalsPickerPairTitle)).getText()));
        // The card now reads the chosen pair's m5 signal.
        assertEquals(str(R.string.active_sell), ((TextView) shown.findViewById(R.id.m5_rec)).getText().toString());
        assertEquals("USDJPY", PrefsHelper.getString("SIGNALS_PICKER_PAIR", ""));
    }

    @Test
    public void signalScreenShowsThePairAndItsFavouriteMovesItToTheTop() {
        // The controller is kept so that the list can be paused and resumed after the favourite
        // changes.
        ActivityController<SingleTabActivity> list = tab(4);
        RecyclerView rv = list.get().findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "XAG/USD|Sell|");
        row(rv, "XAG/USD").performClick();
        // The row tap is only recorded, not performed. The recorded intent is launched by hand
        // below.
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ViewSignalsRouterActivity.class.getName(), opened.getComponent().getClassName());

        ViewSignalsRouterActivity s = launch(ViewSignalsRouterActivity.class, opened);
        assertEquals("XAG/USD", ((TextView) s.findViewById(R.id.title_view)).getText().toString());
        assertEquals(str(R.string.active_buy), ((TextView) s.findViewById(R.id.h1_rec)).getText().toString());
        assertEquals(7, ((RecyclerView) s.findViewById(R.id.recycler_layout)).getAdapter().getItemCount());
        // Marks the pair as a favourite from the signal screen.
        shadowOf(s).clickMenuItem(R.id.toolbar_menu_favorite);

        // Pausing and resuming makes the list read the favourites again and reorder.
        list.pause().resume();
        // After the reorder, XAG/USD sits at index 1, and EUR/USD, first among the pairs before,
        // follows at index 2.
        List<String> r = await(() -> rows(rv), x -> x.size() > 1 && x.get(1).startsWith("XAG/USD"));
        assertEquals("EUR/USD|Buy|", r.get(2));
    }

    /** A fault: extras that are missing made the screen crash instead of showing its message. */
    @Test
    public void signalScreenWithoutItsExtrasShowsTheMessageAndCloses() {
        // A bare Intent, so none of the extras the screen expects are present.
        ViewSignalsRouterActivity s = launch(ViewSignalsRouterActivity.class, new Intent());
        // Instead, the screen shows this toast and finishes.
        assertEquals(str(R.string.vote_condition_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void marketTabShowsEachPairsBuyAndSellShares() {
        // Tab 5 rows read "buy%|pair|sell%|"; for EUR/USD that is 62 and 38.
        SingleTabActivity a = tab(5).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "62%|EUR/USD|38%|");
        assertTrue(rows(rv).contains("30%|USD/JPY|70%|"));
        View bars = row(rv, "62%");
        // The bar weights equal the percentages exactly (delta 0), so 62 and 38 split the row in
        // that ratio.
        assertEquals(62f, ((LinearLayout.LayoutParams) bars.findViewById(R.id.buyPercents).getLayoutParams()).weight, 0f);
        assertEquals(38f, ((LinearLayout.LayoutParams) bars.findViewById(R.id.sellPercents).getLayoutParams()).weight, 0f);
    }

    @Test
    public void pickedServerHandsThePairsChartToMetaTrader() {
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "XAG/USD|Sell|");
        row(rv, "XAG/USD").performClick();
        // Opens the screen from the intent the row tap recorded, as the system would.
        ViewSignalsRouterActivity s = launch(ViewSignalsRouterActivity.class, shadowOf(a).getNextStartedActivity());

        s.findViewById(R.id.metatraderButtonWrapper).performClick();
        // The button starts SettingsActivity for a result with request code 28; the test checks
        // both.
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(28, picker.requestCode);
        assertEquals(SettingsActivity.class.getName(), picker.intent.getComponent().getClassName());
        SettingsActivity settings = launch(SettingsActivity.class, picker.intent);
        RecyclerView servers = settings.findViewById(R.id.metatraderServersRecyclerView);
        awaitRows(servers, "Live-Pro|Pro and Cent accounts|");
        // Tapping a server sets RESULT_OK together with a result intent naming it.
        row(servers, "Live-Pro").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Robolectric does not route results between activities, so the picker's result intent is
        // handed to the signal screen here.
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Intent chart = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chart.getAction());
        // The chart URI carries the pair without its slash (XAG/USD becomes XAGUSD) and the chosen
        // server's name.
        assertEquals("metatrader4://chart?symbol=XAGUSD&server=Live-Pro", chart.getDataString());
    }
}
