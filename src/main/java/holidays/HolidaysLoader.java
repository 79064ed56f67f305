/*
 * Builds one month's date range, fetches that month's holidays as raw text over Retrofit, and
 * sorts each reply into exactly one listener call. load() works out the month's last day first and
 * then enqueues the request. MarketJsonParser parses the reply, which is routed to onEmpty,
 * onHolidays or onError on the Retrofit callback executor. The listener is fetched through
 * getValue() when the reply arrives, not when load() is called, so it is whatever listener is held
 * at that moment.
 */
package holidays;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.api.CalendarInfoService;
import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.model.TradesResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;
import app.util.PrefsHelper;

import holidays.contract.HolidaysLoadListener;
import holidays.contract.HolidaysLoadable;

import presenter.ValueHolder;

/**
 * Loads the holidays from the first to the last day of a month for the countries of
 * HOLIDAYS_COUNTRIES (all when empty) and reports one outcome per request: the holidays, empty,
 * or an error message resource.
 */
public class HolidaysLoader extends ValueHolder<HolidaysLoadListener> implements HolidaysLoadable {

    /**
     * One client per loader instance. The scalars converter keeps the body as a String for
     * MarketJsonParser, and the named executor is where every listener call below runs.
     */
    private final CalendarInfoService api = new Retrofit.Builder()
            .baseUrl("https://api.calendar.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:Holidays"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);

    @Override
    public void load(String month) {
        // Fallback end date, used if parsing the month fails. Day 28 exists in every month, so the
        // range still names a real date.
        String dateTo = month + "-28";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", AppUtils.getSafeLocale());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(month));
            // getActualMaximum gives the true month length, leap years included: "2024-02" yields
            // "2024-02-29" and "2023-04" yields "2023-04-30".
            dateTo = month + "-" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (Exception ignored) { }

        // The range always starts on day 01. The countries filter is read from preferences on
        // every call, so a changed setting applies to the next load.
        api.getHolidays(PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), "json",
                LanguagePrefs.getLanguage(), month + "-01", dateTo,
                PrefsHelper.getString("HOLIDAYS_COUNTRIES", "")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                // Only a 2xx body is parsed. The requested month is passed back with the data so
                // the presenter can discard replies for a month it has paged away from.
                if (response.isSuccessful()) {
                    TradesResponse holidays = MarketJsonParser.parseHolidays(response.body());
                    // Status 1 with no items is reported through onEmpty rather than as an empty
                    // list. Any status other than 1 is treated as an unknown error.
                    if (holidays.getStatus() == 1 && holidays.items.size() == 0) {
                        getValue().onEmpty(month);
                    } else if (holidays.getStatus() == 1) {
                        getValue().onHolidays(month, holidays.items);
                    } else {
                        getValue().onError(R.string.vote_condition_unknown);
                    }
                } else if (response.code() == 403) {
                    getValue().onError(R.string.no_access);
                } else {
                    getValue().onError(R.string.vote_condition_unknown);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logHttpFailure(call, t);
                // A timeout gets its own message, apart from other transport failures such as a
                // refused connection.
                if (t instanceof SocketTimeoutException) {
                    getValue().onError(R.string.timeout_error);
                } else {
                    getValue().onError(R.string.connection_error);
                }
            }
        });
    }
}
