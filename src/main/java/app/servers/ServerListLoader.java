/*
 * Sends a new server-list request on every loadServers call and keeps no cache. The reply is
 * sorted by transport outcome, then by HTTP code, then by the status that MarketJsonParser reads,
 * and the result goes to the ServersInteractorOutput held as the value. loadServers only builds
 * and enqueues the call, so every outcome arrives later on the loader's own executor thread.
 */
package app.servers;

import com.wellelia.roboforex.R;

import app.api.CalendarInfoService;
import app.contract.ServersInteractor;
import app.contract.ServersInteractorOutput;
import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;
import app.model.NewsResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;

import presenter.ValueHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.net.SocketTimeoutException;

/**
 * Requests the MetaTrader server list and reports the outcome to the output held in ValueHolder.
 * Exactly one of onServersEmpty, onServersLoaded or onServersError is called, except for the
 * unmatched status noted below.
 */
public class ServerListLoader extends ValueHolder<ServersInteractorOutput> implements ServersInteractor {


    /**
     * Built once per loader. The scalars converter hands the raw body to MarketJsonParser as a
     * String.
     */
    private final CalendarInfoService api;


    public ServerListLoader() {
        // Callbacks run on the named executor rather than the main thread, so the receiving output
        // must move view work to the UI thread itself.
        api = new Retrofit.Builder()
            .baseUrl("https://api.servers.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:MetaTraderServers"))
            .client(HttpClientFactory.createClient().build())
            .build()
            .create(CalendarInfoService.class);
    }


    @Override
    public void loadServers() {

        // The preference values are read on every call, so a changed tracking key applies to the
        // next load. enqueue returns at once.
        api
            .getMetaTraderServers(PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), "json", "roboforex")
            .enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Every reply is logged first, whatever its code.
                    AppUtils.logHttpSuccess(call, response);
                    if (response.isSuccessful()) {
                        // When the status is 1, the branches call s.items.size() directly, so they
                        // rely on the parser giving a non-null items list.
                        NewsResponse s = MarketJsonParser.parseServers(response.body());
                        // Status 1 with no items means empty and status 1 with items means loaded.
                        // Status 0 or 2 gives the generic error, and any other status calls
                        // nothing.
                        if (s.getStatus() == 1 && s.items.size() == 0) {
                            getValue().onServersEmpty();
                        } else if (s.getStatus() == 1) {
                            getValue().onServersLoaded(s.items);
                        } else if (s.getStatus() == 2 || s.getStatus() == 0) {
                            getValue().onServersError(R.string.vote_condition_unknown);
                        }
                    } else {
                        // Only HTTP 403 gets its own message. Every other unsuccessful code shares
                        // the generic one.
                        if (response.code() == 403) {
                            getValue().onServersError(R.string.no_access);
                        } else {
                            getValue().onServersError(R.string.vote_condition_unknown);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    // The failure is logged before the error is reported.
                    AppUtils.logHttpFailure(call, error);
                    // Timeouts are reported separately from all other transport failures.
                    if (error instanceof SocketTimeoutException) {
                        getValue().onServersError(R.string.timeout_error);
                    } else {
                        getValue().onServersError(R.string.connection_error);
                    }
                }
            });
    }

}
