/*
 * Fetches calendar events for a given day and reports the result to the held CalendarListener.
 * loadCalendar builds a time window around the day on an io thread, and requestCalendar sends it
 * to the events service through Retrofit. The raw string body is then parsed on another io thread,
 * and handleResponse picks onNoEvents, onEventsLoaded or onError. Listener calls therefore come
 * from background threads, and both subscriptions are added to the shared disposables.
 */
package app.calendar;

import com.wellelia.roboforex.R;

import app.util.AppUtils;
import app.util.LogUtil;
import app.util.MarketJsonParser;
import app.util.PrefsHelper;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.core.TimezonePrefs;

import app.model.PricesResponse;

import presenter.ValueHolder;

import app.api.CalendarInfoService;

import app.contract.CalendarListContract;
import app.contract.CalendarListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class CalendarListPresenter extends ValueHolder<CalendarListener> implements CalendarListContract {

    /**
     * Built once per presenter. The scalars converter keeps the body as a plain String for
     * MarketJsonParser, and Retrofit callbacks run on a named executor rather than the main
     * thread.
     */
    private final CalendarInfoService api = new Retrofit.Builder()
            .baseUrl("https://api.events.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:CalendarList"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);

    private void requestCalendar(DateWindow dateWindow) {

        // Countries and priorities come from stored preferences, with empty and "1,2,3" as
        // defaults. The window bounds are the start and end computed in emitDateWindow.
        this.api.getCalendar(PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(),
                "json",
                LanguagePrefs.getLanguage(),
                PrefsHelper.getString("CALENDAR_COUNTRIES", ""),
                dateWindow.getStart(), dateWindow.getEnd(), "", "6000", "id", "desc",
                PrefsHelper.getString("CALENDAR_PRIORITY", "1,2,3"),
                "id,time,country_code,country_name,event,priority,previous,forecast,actual,lang,created_at",
                String.valueOf(TimezonePrefs.getTimezoneInt() + 120))
                .enqueue(new Callback<String>() {
                    // Status 1 with no items means no events, status 1 with items means results,
                    // and status 0 or 2 means a generic error; any other status sends nothing to
                    // the listener.
                    private void handleResponse(PricesResponse prices) {
                        if (prices.getStatus() == 1 && prices.items.size() == 0) {
                            getValue().onNoEvents();
                        } else if (prices.getStatus() == 1) {
                            getValue().onEventsLoaded(prices.items);
                        } else if (prices.getStatus() == 2 || prices.getStatus() == 0) {
                            getValue().onError(R.string.vote_condition_unknown);
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logHttpSuccess(call, response);

                        if (response.isSuccessful()) {
                            // Parsing runs on an io thread. A parse failure is only logged, and no
                            // listener method is called.
                            getDisposables().add(MarketJsonParser.parseEventsObservable(response.body(), dateWindow.getDate())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                            prices -> handleResponse(prices),
                                            LogUtil::logException
                                    ));
                        }
                        else if (response.code() == 403) {
                            // A 403 gets its own access message; every other unsuccessful status
                            // shares the generic one.
                            getValue().onError(R.string.no_access);
                        }
                        else {
                            getValue().onError(R.string.vote_condition_unknown);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        AppUtils.logHttpFailure(call, error);

                        // A timeout gets its own message; every other transport failure shows the
                        // connection error.
                        if (error instanceof SocketTimeoutException) {
                            getValue().onError(R.string.timeout_error);
                        }
                        else {
                            getValue().onError(R.string.connection_error);
                        }
                    }
                }
        );
    }

    /**
     * Wraps the window arithmetic in an Observable so that loadCalendar can run it on an io
     * thread.
     */
    private Observable<DateWindow> buildDateWindow(final String selectedDate) {
        return Observable.create(emitter -> emitDateWindow(selectedDate, emitter));
    }

    private void emitDateWindow(final String selectedDate, final ObservableEmitter<DateWindow> emitter) {
        // From 12 hours before the day starts to 14 hours after it ends
        String startDate = AppUtils.addMinutes("yyyy-MM-dd HH:mm:ss", selectedDate + " 00:00:00", -720);
        // The start is 12:00:00 on the day before, and 23:59:00 plus 840 minutes gives an end of
        // 13:59:00 on the day after.
        String endDate = AppUtils.addMinutes("yyyy-MM-dd HH:mm:ss", selectedDate + " 23:59:00", 840);

        emitter.onNext(new DateWindow(selectedDate, startDate, endDate));
    }

    @Override
    public void loadCalendar(String selectedDate) {

        // Returns at once. The window, the request and the parse all run later, so results reach
        // the listener asynchronously.
        getDisposables().add(buildDateWindow(selectedDate)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        dateWindow -> requestCalendar(dateWindow),
                        LogUtil::logException
                ));
    }

    /**
     * Immutable holder for the day and its bounds, so the response callback still knows which day
     * was requested.
     */
    private class DateWindow {
        private final String date;
        private final String start;
        private final String end;

        public DateWindow(String selectedDate, final String startDate, final String endDate) {
            this.date = selectedDate;
            this.start = startDate;
            this.end = endDate;
        }

        public String getDate() {
            return this.date;
        }
        public String getStart() {
            return this.start;
        }
        public String getEnd() {
            return this.end;
        }
    }

}
