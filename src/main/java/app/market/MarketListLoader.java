/*
 * Fetches the market list over HTTP with Retrofit as a raw String, parses it with MarketJsonParser
 * and reports to the held MarketListResultView through onEmpty, onMarkets or onError. load() only
 * enqueues the request. The callbacks run later on the named executor given to Retrofit, not on
 * the caller's thread.
 */
package app.market;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;
import app.model.MarketsResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;

import java.net.SocketTimeoutException;

import app.contract.MarketListLoadable;
import app.contract.MarketListResultView;

import app.api.CalendarInfoService;

import presenter.ValueHolder;

public class MarketListLoader extends ValueHolder<MarketListResultView> implements MarketListLoadable {

    /**
     * ScalarsConverterFactory hands the body over as a plain String for the parser. Callbacks run
     * on the "Requester:MarketList" executor, so the receiver has to move to the UI thread itself.
     */
    private final CalendarInfoService marketApi = new Retrofit.Builder()
            .baseUrl("https://api.service.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:MarketList"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);

    @Override
    public void load() {
        String trackingKey = PreferenceDefaults.getTrackingKey();
        String value = PreferenceDefaults.getDisabledValue();
        String format = "json";
        String tab = "0";
        // Returns at once; each response leads to at most one result callback.
        marketApi.fetchMarkets(trackingKey, value, format, tab).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                if (response.isSuccessful()) {
                    MarketsResponse marketsResponse = MarketJsonParser.parseTradeSignals(response.body());
                    // Status 1 with no items is reported as empty, and status 1 with items as
                    // markets. Status 0 or 2 gives the unknown-condition error, and any other
                    // status makes no call.
                    if (marketsResponse.getStatus() == 1 && marketsResponse.items.size() == 0) {
                        getValue().onEmpty();
                    } else if (marketsResponse.getStatus() == 1) {
                        getValue().onMarkets(marketsResponse.items);
                    } else if (marketsResponse.getStatus() == 2 || marketsResponse.getStatus() == 0) {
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
                // A socket timeout gets timeout_error; every other failure gets connection_error.
                if (t instanceof SocketTimeoutException) {
                    getValue().onError(R.string.timeout_error);
                } else {
                    getValue().onError(R.string.connection_error);
                }
            }
        });

    }
}
