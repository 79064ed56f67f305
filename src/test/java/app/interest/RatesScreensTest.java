/*
 * Covers the interest rates tab and bank screen, the currency converter tab, and the trading
 * strategies tab and screen. Before each test the converter prefs are reset to EUR against USD,
 * with USD for the table and an empty kept list, so every converter test starts from the same pair
 * unless it writes a pref before opening the tab. Assertions poll the '|'-joined texts of a view,
 * calling rowViews first on a RecyclerView, until the expected text shows.
 */
package app.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.ViewInterestRouterActivity;
import com.wellelia.main.activity.ViewStrategiesRouterActivity;
import com.wellelia.roboforex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.InterestRate;
import app.model.Quote;
import app.util.PrefsHelper;
import converter.ConverterFragment;

/** Tabs 7 (interest rates), 9 (converter), 11 (trading strategies) and their screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RatesScreensTest {

    @Before
    public void prefs() {
        PrefsHelper.putString("FIRST_CONVERTER_CURRENCY", "EUR");
        PrefsHelper.putString("SECOND_CONVERTER_CURRENCY", "USD");
        PrefsHelper.putString("TABLE_CONVERTER_CURRENCY", "USD");
        PrefsHelper.putString("CONVERTER_CURRENCIES", "");
    }

    /**
     * Polls until the text contains the expected part and returns the whole text, so callers can
     * assert on its start or its full value.
     */
    private static String shown(View v, String expected) {
        return await(() -> {
            if (v instanceof RecyclerView) rowViews((RecyclerView) v);
            return texts(v);
        }, text -> text.contains(expected));
    }

    @Test
    public void interestTabListsTheBanksNewestFirstAndATapOpensTheBank() throws Exception {
        ActivityController<SingleTabActivity> c = tab(7);
        SingleTabActivity home = c.get();
        RecyclerView rv = home.findViewById(R.id.interestRecyclerView);
        String list = shown(rv, "Bank of Russia|");
        // The list starts with its header, then the bank changed most recently, 20 days back.
        assertTrue(list, list.startsWith("Central bank|Rate|Federal Reserve|United States|" + day(-20, "d MMM yyyy") + "|5.50%|European Central Bank|"));

        rowViews(rv)[3].performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewInterestRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Bank of England", opened.getStringExtra("bank"));
        // The history extra is a JSON array of date and rate objects, newest first, with dates 90
        // days apart.
        assertEquals("[{\"date\":\"" + day(-100, "yyyy-MM-dd") + "\",\"rate\":\"5.25%\"},{\"date\":\"" + day(-190, "yyyy-MM-dd") + "\",\"rate\":\"5.00%\"},{\"date\":\""
                + day(-280, "yyyy-MM-dd") + "\",\"rate\":\"4.75%\"}]", opened.getStringExtra("history"));

        // A fault: answers that came just as the screen closed crashed it, as its views were already released.
        InterestListMainPresenter p = (InterestListMainPresenter) ((InterestListFragment) home.getSupportFragmentManager().findFragmentByTag("SingleTabFragment7")).getPresenter();
        answersAsItCloses(c, () -> { p.onError(R.string.connection_error); p.onEmpty(); });
    }

    @Test
    public void bankScreenShowsTheBankAndItsHistoryNewestFirst() {
        // The history is handed in oldest first, yet the screen lists 2023-07-26 before
        // 2023-05-03, and the modification date shows as "26 Jul 2023".
        String history = new Gson().toJson(Arrays.asList(new InterestRate("2023-05-03", "5.25%"), new InterestRate("2023-07-26", "5.50%")));
        Activity a = launch(ViewInterestRouterActivity.class, new Intent().putExtra("id", "1").putExtra("countryCode", "US")
                .putExtra("bank", "Federal Reserve").putExtra("rate", "5.50%").putExtra("modificationDate", "2023-07-26").putExtra("history", history));
        shown(a.findViewById(R.id.interestRecyclerView), "2023-05-03|5.25%|");
        assertEquals("Federal Reserve|United States|5.50%|26 Jul 2023|Rate history|2023-07-26|5.50%|2023-05-03|5.25%|",
                texts(a.findViewById(R.id.contentWrapperView)));
    }

    private static void type(EditText field, String amount) {
        // The field gets focus before its text, so the edited field is the focused one, as when a
        // user types.
        field.requestFocus();
        field.setText(amount);
    }

    /** Taps the currency in the picker dialog. */
    private static void pick(String symbol) {
        // The dialog exists only after the looper runs the click, and running it again afterwards
        // applies the choice; every row whose title matches is clicked.
        ShadowLooper.idleMainLooper();
        for (View row : rowViews(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class)))
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(symbol)) row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void converterConvertsBothWaysFollowsPickAndSwapAndTablesTheKeptCurrencies() throws Exception {
        PrefsHelper.putString("CONVERTER_CURRENCIES", "USD,EUR,GBP,JPY");
        Activity home = tab(9).get();
        RecyclerView table = home.findViewById(R.id.converterRecyclerView);
        // The table follows the kept list's order and gives each rate per US dollar.
        assertEquals("USD|US Dollar|1|EUR|Euro|0.92|GBP|British Pound|0.79|JPY|Japanese Yen|151.6|", shown(table, "JPY|"));
        EditText first = home.findViewById(R.id.firstCurrencyEdit), second = home.findViewById(R.id.secondCurrencyEdit);

        type(first, "100");
        // 100 EUR at 0.92 per USD is 108.695… USD, shown as "108.7".
        assertEquals("108.7", second.getText().toString());
        type(second, "100");
        assertEquals("92", first.getText().toString());

        home.findViewById(R.id.secondCurrencyWrapper).performClick();
        pick("GBP");
        assertEquals("GBP", ((TextView) home.findViewById(R.id.secondCurrencySymbols)).getText().toString());
        // The 92 EUR still in the first field is 100 USD, which at 0.79 is 79 GBP.
        assertEquals("79", second.getText().toString());

        home.findViewById(R.id.currencyChangeButton).performClick();
        assertEquals("GBP|British Pound|", texts(home.findViewById(R.id.firstCurrencyWrapper)));
        // The swap keeps 92 in the first field, now GBP: 92 / 0.79 × 0.92 gives 107.14 EUR.
        assertEquals("107.14", second.getText().toString());

        type(first, "ten");
        // Text that isn't a number clears the other field instead of converting.
        assertEquals("", second.getText().toString());

        // Two tables handed in back to back, the first one's diff still waiting: the later one shows.
        ConverterFragment f = (ConverterFragment) ((SingleTabActivity) home).getSupportFragmentManager().findFragmentByTag("SingleTabFragment9");
        List<Quote> kept = Arrays.asList(new Quote(1f, "USD", "US Dollar"), new Quote(0.92f, "EUR", "Euro"), new Quote(0.79f, "GBP", "British Pound"), new Quote(151.6f, "JPY", "Japanese Yen"));
        List<Quote> withChf = new ArrayList<>(kept);
        withChf.add(0, new Quote(0.9f, "CHF", "Swiss Franc"));
        f.showCurrencies(withChf);
        Thread.sleep(100); // its diff is done and waits for the main thread
        f.showCurrencies(kept.subList(0, 3));
        assertEquals("USD|US Dollar|1|EUR|Euro|0.92|GBP|British Pound|0.79|", await(() -> {
            rowViews(table);
            return texts(table);
        }, t -> !t.contains("JPY")));
    }

    @Test
    public void storedEmptySecondCurrencyFallsBackToTheSecondOfTheList() {
        PrefsHelper.putString("SECOND_CONVERTER_CURRENCY", "");
        Activity home = tab(9).get();
        shown(home.findViewById(R.id.converterRecyclerView), "PLN|");
        // An empty stored second currency falls back to EUR, and the tab writes that choice back
        // to the pref.
        assertEquals("EUR|", texts(home.findViewById(R.id.secondCurrencySymbols)));
        assertEquals("EUR", PrefsHelper.getString("SECOND_CONVERTER_CURRENCY", ""));
    }

    @Test
    public void strategiesTabListsTheStrategiesAndATapOpensOne() {
        Activity home = tab(11).get();
        RecyclerView rv = home.findViewById(R.id.strategiesRecyclerView);
        String list = shown(rv, "Trend with MACD|");
        assertTrue(list, list.startsWith("Moving average crossover|H1|" + day(-30, "d MMM yyyy") + "|Bollinger bounce|M30|"));
        rowViews(rv)[1].performClick();
        // The second row opens the strategy screen with its "externalId" extra, "8".
        assertEquals("8", shadowOf(home).getNextStartedActivity().getStringExtra("externalId"));
    }

    @Test
    public void strategyScreenShowsTitleTimeframeAndTextAndBackClosesTheImageFirst() {
        ViewStrategiesRouterActivity a = launch(ViewStrategiesRouterActivity.class, new Intent().putExtra("externalId", "10"));
        View content = a.findViewById(R.id.contentWrapperView);
        // The screen text runs title, timeframe, then each paragraph of the strategy.
        assertEquals("Trend with MACD|H4|Trend with MACD: the rules of entry and exit.|Entry on the signal of MACD.|Stop behind the last swing.|",
                shown(content, "swing.|"));

        // The last image in the content view is opened in the viewer, and Back must close the
        // viewer before it closes the screen.
        viewerOpensAndBackClosesIt(a, lastImage(a.findViewById(R.id.contentView)));
    }
}
