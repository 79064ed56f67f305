/*
 * Fetches one strategy article over HTTP with Retrofit and reports the outcome to the callbacks
 * held as its value. The body is read as a JSON string and parsed into an Article. The HTTP code,
 * the article status or the failure type then decides whether showInfo is called, or showError
 * with one of several message resources. Callbacks run on a named executor rather than the UI
 * thread.
 */
package app.strategies;

import com.wellelia.roboforex.R;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util.AppUtils;
import app.util.MarketJsonParser;

import app.model.Article;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;

import app.api.CalendarInfoService;

import presenter.ValueHolder;

import app.strategies.contract.StrategiesInfoCallbacks;
import app.strategies.contract.StrategiesInfoComponent;

import java.net.SocketTimeoutException;

public class StrategiesInfoLoader extends ValueHolder<StrategiesInfoCallbacks> implements StrategiesInfoComponent {

    /**
     * Built once in the constructor. Responses are read as plain strings through the scalars
     * converter, and callbacks are delivered on the executor named Requester:StrategiesInfo.
     */
    private final CalendarInfoService api;

    public StrategiesInfoLoader() {
        api = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(AppUtils.newNamedExecutor("Requester:StrategiesInfo"))
                .client(HttpClientFactory.createClient().build())
                .build()
                .create(CalendarInfoService.class);
    }

    @Override
    public void loadStrategy(String strategyId) {
        // French falls back to English
        api.getStrategyInfo(strategyId, PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(),
                LanguagePrefs.getLanguage().equals("fr") ? "en" : LanguagePrefs.getLanguage(), "json").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                if (response.isSuccessful()) {
                    Article info = MarketJsonParser.parseArticle(response.body());
                    // Status 0 passes the article on and status 1 reports the generic error. Other
                    // status values produce no callback.
                    if (info.getStatus() == 0) {
                        getValue().showInfo(info);
                    } else if (info.getStatus() == 1) {
                        getValue().showError(R.string.vote_condition_unknown);
                    }
                } else {
                    // A 403 gets its own access message; any other unsuccessful code gets the
                    // generic one.
                    if (response.code() == 403) {
                        getValue().showError(R.string.no_access);
                    } else {
                        getValue().showError(R.string.vote_condition_unknown);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                AppUtils.logHttpFailure(call, throwable);
                // Timeouts and other transport failures are reported with different messages.
                if (throwable instanceof SocketTimeoutException) {
                    getValue().showError(R.string.timeout_error);
                } else {
                    getValue().showError(R.string.connection_error);
                }
            }
        });
    }
}
