/*
 * Fetches the trading-signals list as raw text, parses it with MarketJsonParser, and reports one
 * outcome to the SignalsInteractorOutput held by the ValueHolder. Each loadSignals() call enqueues
 * a fresh request. Its reply is handled on the named Retrofit callback executor, so output calls
 * run there, not on the caller's thread.
 */
package signals;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.api.CalendarInfoService;
import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;
import app.model.ChartsResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;
import app.util.PrefsHelper;

import contract.SignalsInteractor;
import contract.SignalsInteractorOutput;

import java.net.SocketTimeoutException;

import presenter.ValueHolder;

/**
 * Holds no state beyond the client, so separate loads are independent and may report back in any
 * order.
 */
public class SignalsListLoader extends ValueHolder<SignalsInteractorOutput> implements SignalsInteractor {

    /**
     * The client is built once per loader instance, so the base address, requester tag and HTTP
     * client are fixed for its lifetime.
     */
    private final CalendarInfoService api =  new Retrofit.Builder()
            .baseUrl("https://api.provider.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:SignalsList"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);

    /**
     * The query fixes JSON output, descending id order, English text and the listed field names.
     * The two empty arguments are passed as empty strings.
     */
    @Override
    public void loadSignals() {
        // The binary-options and filter values are read from preferences on every call, so a
        // changed setting applies to the next load. Their defaults are "0" and "all".
        api.getSignals(PreferenceDefaults.getTrackingKey(),
                PreferenceDefaults.getDisabledValue(),
                "json", "id", "desc",
                "ma10,ma20,ma50,ma100,macd,bbands,ichimoku,stochastic,williams,zigzag,pair,pair_,group_name,date,recommendation_text",
                "", "", "en", PrefsHelper.getString("SIGNALS_BOPTIONS", "0"), PrefsHelper.getString("SIGNALS_FILTER", "all")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                AppUtils.logHttpSuccess(call, response);

                // Only a 2xx body is parsed; its status then decides the outcome.
                if (response.isSuccessful()) {
                    ChartsResponse chartsResponse = MarketJsonParser.parseSignalGroups(response.body());
                    // Status 1 with no charts is not passed on as an empty list. It goes to
                    // showEmpty(), which the relay presenter turns into the empty state.
                    if (chartsResponse.getStatus() == 1 && chartsResponse.charts.size() == 0) {
                        getValue().showEmpty();
                    } else if (chartsResponse.getStatus() == 1) {
                        // Status 2 or 0 maps to the generic error. Any other status besides 1
                        // makes no output call at all.
                        getValue().showSignalsList(chartsResponse.charts);
                    } else if (chartsResponse.getStatus() == 2 || chartsResponse.getStatus() == 0)
                        getValue().showError(R.string.vote_condition_unknown);
                } else if (response.code() == 403) {
                    // HTTP 403 gets its own message; every other HTTP error gets the generic one.
                    getValue().showError(R.string.no_access);
                } else {
                    getValue().showError(R.string.vote_condition_unknown);
                }
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable e) {
                // Logging comes before the output call on both the response and failure paths, so
                // every request leaves a log entry.
                AppUtils.logHttpFailure(call, e);

                // A timeout is told apart from other transport failures so the user sees a
                // separate message.
                if (e instanceof SocketTimeoutException)
                    getValue().showError(R.string.timeout_error);
                else
                    getValue().showError(R.string.connection_error);
            }
        });
    }

}
