package signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.util.PrefsHelper;

/** Tabs 4 (signals) and 5 (market sentiment), the signal screen and the MetaTrader hand-over, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SignalsScreensTest {

    /** The preferences outlive one test (PrefsHelper keeps them for the process, as on Android). */
    @Before
    public void defaults() {
        PrefsHelper.putString("SIGNALS_TIMEFRAME", "m1");
        PrefsHelper.putBoolean("SIGNALS_CLASSIC_VIEW", false);
        PrefsHelper.putString("SIGNALS_PICKER_PAIR", "EURUSD");
        PrefsHelper.putStringArray("SIGNALS_FAVORITES", new String[0]);
    }

    private static ActivityController<SingleTabActivity> tab(int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleTabActivity.class).putExtra("tabIndex", index);
        return Robolectric.buildActivity(SingleTabActivity.class, i).setup();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth() > 0 ? v.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight() > 0 ? v.getHeight() : 4000, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The rows the list shows, each as its texts ("EUR/USD|Buy|"). */
    private static List<String> rows(RecyclerView rv) {
        layout(rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(texts(rv.getChildAt(i)));
        return rows;
    }

    /** Runs the main looper until the answer of the stand-in (on another thread) has been shown. */
    private static <T> T await(Supplier<T> value, Predicate<T> done) {
        T v = value.get();
        for (int i = 0; i < 300 && !done.test(v); i++, v = value.get()) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("still " + v, done.test(v));
        return v;
    }

    private static List<String> awaitRows(RecyclerView rv, String expected) {
        return await(() -> rows(rv), r -> r.contains(expected));
    }

    private static View row(RecyclerView rv, String startingWith) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).startsWith(startingWith)) return rv.getChildAt(i);
        throw new AssertionError("no row " + startingWith);
    }

    private static void clickRadio(View v, String text) {
        if (v instanceof AlertRadioView && texts(v).startsWith(text)) { v.performClick(); return; }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickRadio(((ViewGroup) v).getChildAt(i), text);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void listShowsTheTimeframeChosenInTheDialogForEveryPair() {
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "EUR/USD|Buy|");
        assertTrue(rows(rv).contains("USD/JPY|Buy|"));

        a.findViewById(R.id.timeframeButton).performClick();
        clickRadio(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "D1");
        awaitRows(rv, "USD/JPY|Active sell|");
        assertTrue(rows(rv).contains("EUR/USD|Neutral|"));
        assertTrue(rows(rv).contains("AUD/USD|Buy|"));
        assertEquals("D1", ((TextView) a.findViewById(R.id.timeframeTitle)).getText().toString());
    }

    /** Also a fault: a stored pair not among the answer's left the picker with no choice, and OK crashed. */
    @Test
    public void classicViewShowsOnePairAndThePairPickerChangesIt() {
        PrefsHelper.putString("SIGNALS_PICKER_PAIR", "USDRUB");
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "EUR/USD|Buy|");
        shadowOf(a).clickMenuItem(R.id.menu_change_view);
        View card = await(() -> { layout(rv); return rv.getChildAt(0); }, v -> v != null && v.findViewById(R.id.m1_rec) != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("EUR/USD", ((TextView) card.findViewById(R.id.signalsPickerPairTitle)).getText().toString());

        card.findViewById(R.id.signalsPickerButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("EURUSD", PrefsHelper.getString2("SIGNALS_PICKER_PAIR", ""));
        assertEquals(7, ((RecyclerView) card.findViewById(R.id.recycler_layout)).getAdapter().getItemCount());

        card.findViewById(R.id.signalsPickerButton).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView pairs = (RecyclerView) find(picker.getWindow().getDecorView(), RecyclerView.class);
        row(pairs, "USD/JPY").performClick();
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        View shown = await(() -> { layout(rv); return rv.getChildAt(0); },
                v -> "USD/JPY".contentEquals(((TextView) v.findViewById(R.id.signalsPickerPairTitle)).getText()));
        assertEquals(str(R.string.active_sell), ((TextView) shown.findViewById(R.id.m5_rec)).getText().toString());
        assertEquals("USDJPY", PrefsHelper.getString2("SIGNALS_PICKER_PAIR", ""));
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void signalScreenShowsThePairAndItsFavouriteMovesItToTheTop() {
        ActivityController<SingleTabActivity> list = tab(4);
        RecyclerView rv = list.get().findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "XAG/USD|Sell|");
        row(rv, "XAG/USD").performClick();
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ViewSignalsRouterActivity.class.getName(), opened.getComponent().getClassName());

        ViewSignalsRouterActivity s = Robolectric.buildActivity(ViewSignalsRouterActivity.class, opened).setup().get();
        assertEquals("XAG/USD", ((TextView) s.findViewById(R.id.title_view)).getText().toString());
        assertEquals(str(R.string.active_buy), ((TextView) s.findViewById(R.id.h1_rec)).getText().toString());
        assertEquals(7, ((RecyclerView) s.findViewById(R.id.recycler_layout)).getAdapter().getItemCount());
        shadowOf(s).clickMenuItem(R.id.toolbar_menu_favorite);

        list.pause().resume();
        List<String> r = await(() -> rows(rv), x -> x.size() > 1 && x.get(1).startsWith("XAG/USD"));
        assertEquals("EUR/USD|Buy|", r.get(2));
    }

    /** A fault: extras that are missing made the screen crash instead of showing its message. */
    @Test
    public void signalScreenWithoutItsExtrasShowsTheMessageAndCloses() {
        ViewSignalsRouterActivity s = Robolectric.buildActivity(ViewSignalsRouterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewSignalsRouterActivity.class)).setup().get();
        assertEquals(str(R.string.vote_condition_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void marketTabShowsEachPairsBuyAndSellShares() {
        SingleTabActivity a = tab(5).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "62%|EUR/USD|38%|");
        assertTrue(rows(rv).contains("30%|USD/JPY|70%|"));
        View bars = row(rv, "62%");
        assertEquals(62f, ((LinearLayout.LayoutParams) bars.findViewById(R.id.buyPercents).getLayoutParams()).weight, 0f);
        assertEquals(38f, ((LinearLayout.LayoutParams) bars.findViewById(R.id.sellPercents).getLayoutParams()).weight, 0f);
    }

    @Test
    public void pickedServerHandsThePairsChartToMetaTrader() {
        SingleTabActivity a = tab(4).get();
        RecyclerView rv = a.findViewById(R.id.signalsRecyclerView);
        awaitRows(rv, "XAG/USD|Sell|");
        row(rv, "XAG/USD").performClick();
        ViewSignalsRouterActivity s = Robolectric.buildActivity(ViewSignalsRouterActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();

        s.findViewById(R.id.metatraderButtonWrapper).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(28, picker.requestCode);
        assertEquals(SettingsActivity.class.getName(), picker.intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, picker.intent).setup().get();
        RecyclerView servers = settings.findViewById(R.id.metatraderServersRecyclerView);
        awaitRows(servers, "Live-Pro|Pro and Cent accounts|");
        row(servers, "Live-Pro").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Intent chart = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chart.getAction());
        assertEquals("metatrader4://chart?symbol=XAGUSD&server=Live-Pro", chart.getDataString());
    }
}
