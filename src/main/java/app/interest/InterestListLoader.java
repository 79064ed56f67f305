/*
 * Sends one asynchronous request per loadInterestList call, using the two resource credentials,
 * format json and the app language. It turns the answer into a single ItemsCallback event.
 * MarketJsonParser.parseBankRates parses the plain-text body into a TicksResponse, and its status
 * and items choose the event. getValue() is read when the answer is delivered, not when the
 * request is made, so the holder's value at that moment receives it and must not be null.
 */
package app.interest;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.listeners.ItemsCallback;
import listeners.ListLoader;

import app.util.AppUtils;
import app.util.MarketJsonParser;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;

import app.model.TicksResponse;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;

import app.api.CalendarInfoService;

/**
 * Loads the bank interest list and reports each outcome to the ItemsCallback held as this holder's
 * value. Every response path ends in exactly one callback, except unknown statuses.
 */
public class InterestListLoader extends ValueHolder<ItemsCallback> implements ListLoader {
    /**
     * Retrofit delivers onResponse and onFailure on this named executor, not the main thread.
     * Receivers must move UI work themselves.
     */
    private final CalendarInfoService apiService = new Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:InterestList"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);

    @Override
    public void loadInterestList() {
        // Both credentials are read from resources again on every call; nothing is cached.
        String trackingKey = PreferenceDefaults.getTrackingKey();
        String disabled = PreferenceDefaults.getDisabledValue();
        String format = "json";

        // French is requested as English
        String lang = LanguagePrefs.getLanguage();
        if (lang.equals("fr")) lang = "en";

        // enqueue returns at once. The answer arrives later on the named callback executor, so the
        // method itself never reports anything.
        apiService.getInfo(trackingKey, disabled, format, lang).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Every response is logged before it is interpreted, whether it succeeded or not.
                AppUtils.logHttpSuccess(call, response);
                if (response.isSuccessful()) {
                    String responseBody = response.body();
                    TicksResponse res = MarketJsonParser.parseBankRates(responseBody);
                    // Status 1 with zero items goes to the empty state instead of an empty list.
                    // Statuses other than 0, 1 and 2 trigger no callback.
                    if (res.getStatus() == 1 && res.items.size() == 0) {
                        getValue().onEmpty();
                        return;
                    }
                    // For example, status 1 with three items reaches this line and passes all
                    // three to onItemsLoaded. Statuses 0 and 2 share the same generic error that
                    // failed HTTP codes use.
                    if (res.getStatus() == 1) getValue().onItemsLoaded(res.items);
                    else if (res.getStatus() == 2 || res.getStatus() == 0)
                        getValue().onError(R.string.vote_condition_unknown);
                } else {
                    // Only HTTP 403 gets its own message. Every other non-success code shares the
                    // generic one.
                    if (response.code() == 403) getValue().onError(R.string.no_access);
                    else getValue().onError(R.string.vote_condition_unknown);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable err) {
                // The failure is logged before the error reaches the callback.
                AppUtils.logHttpFailure(call, err);
                // Timeouts get a separate message. Every other transport failure is reported as a
                // connection error.
                if (err instanceof SocketTimeoutException) getValue().onError(R.string.timeout_error);
                else getValue().onError(R.string.connection_error);
            }
        });
    }
}
