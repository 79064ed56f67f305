/*
 * Fetches pages of analyses over Retrofit and reports each result to an AnalListInteractorOutput
 * held as the ValueHolder value. Each request reads its date range, sort order and pair filter
 * from preference keys chosen by type, and asks for 20 items per page. refresh resets the page and
 * bumps a counter; a response whose captured counter no longer matches is dropped, so only the
 * latest refresh and the loads after it reach the output. loadMore reuses the current page, which
 * advances after each successful delivery.
 */
package app.analytics;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util.MarketJsonParser;
import app.util.PrefsHelper;
import app.util.DateRangeHelper;
import app.util.AppUtils;

import java.net.SocketTimeoutException;

import app.model.StatusInfo;
import app.model.AlertsResponse;

import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.core.TimezonePrefs;
import app.core.HttpClientFactory;

import presenter.ValueHolder;

import app.api.CalendarInfoService;

import app.contract.AnalListInteractor;
import app.contract.AnalListInteractorOutput;

public class AnalListLoader extends ValueHolder<AnalListInteractorOutput> implements AnalListInteractor {
    /**
     * Page numbers start at 1; refresh resets the page, and each status-1 response handed to
     * onDataLoaded advances it.
     */
    private int page = 1;
    /**
     * "technical" and "fundamental" pick their own preference keys; any other value uses the
     * ALL_ANAL keys. The value is also sent as the type filter.
     */
    private String type = "";
    /**
     * Counts refreshes, so a response to a request made before the latest refresh is dropped.
     */
    private volatile int refreshes;

    /**
     * Field initializers run before setType can be called, so the executor name uses the type held
     * at construction and later setType calls do not change it.
     */
    private final CalendarInfoService api = new Retrofit.Builder()
            .baseUrl("https://api.marketfeed.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:AnalList" + type))
            .client(HttpClientFactory
                    .createClient().build())
            .build()
            .create(CalendarInfoService.class);

    private void fetchAnalList(boolean keepOldItems) {
         String
                order,
                pair,
                language = LanguagePrefs.getLanguage();
         StatusInfo dateFilter;

        switch (type) {
            case "technical": {
                dateFilter     = DateRangeHelper.rangeFor(                           "TECH_ANAL_DATE_INTERVAL",              "TECH_ANAL_DATE_FROM",              "TECH_ANAL_DATE_TO");
                order          = PrefsHelper.getString(      "TECH_ANAL_ORDER",          "created_at");
                pair           = PrefsHelper.getString(      "TECH_ANAL_PAIR_LIKE",      "");

                break;
            }
            case "fundamental": {
                dateFilter     = DateRangeHelper.rangeFor(                           "FUND_ANAL_DATE_INTERVAL",              "FUND_ANAL_DATE_FROM",              "FUND_ANAL_DATE_TO");
                order          = PrefsHelper.getString(      "FUND_ANAL_ORDER",          "created_at");
                pair           = PrefsHelper.getString(      "FUND_ANAL_PAIR_LIKE",      "");

                // A fundamental request made with Turkish as the language is sent with English
                // instead.
                if(language.equals("tr")) {
                    language = "en";
                }

                break;
            }
            default: {
                dateFilter     = DateRangeHelper.rangeFor(                           "ALL_ANAL_DATE_INTERVAL",               "ALL_ANAL_DATE_FROM",               "ALL_ANAL_DATE_TO");
                order          = PrefsHelper.getString(      "ALL_ANAL_ORDER",           "created_at");
                pair           = PrefsHelper.getString(      "ALL_ANAL_PAIR_LIKE",       "");

                break;
            }
        }

        // Snapshot of the refresh counter for this request. Example: refresh sets it to 1,
        // loadMore captures 1, then another refresh sets it to 2, and the loadMore response sees 1
        // != 2 and is ignored.
        int refreshCount = refreshes;
        // Arguments are positional, so their order must match the parameters of
        // CalendarInfoService.getAnalyses.
        api.getAnalyses(
                20,
                PreferenceDefaults.getTrackingKey(),
                PreferenceDefaults.getDisabledValue(),
                language,
                type,
                page,
                order,
                pair,
                dateFilter.getDateFrom(),
                dateFilter.getDateTo(),
                "created_at,id,title,pair_,type,type_,direction",
                TimezonePrefs.getTimezone(),
                "json"
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                // The stale check comes after logging, so dropped responses are still logged.
                if (refreshCount != refreshes) return;
                if (response.isSuccessful()) {
                    // The page passed to the parser is the field's value when the response
                    // arrives.
                    AlertsResponse alertsResponse = MarketJsonParser.parseAnalyses(response.body(), page);
                    // An empty first page becomes onEmpty. An empty page after loadMore goes
                    // through onDataLoaded with emptyResponse true instead, so the view can mark
                    // the end of the list.
                    if (alertsResponse.getStatus() == 1 && (alertsResponse.items.size() == 0) && !keepOldItems) {
                        getValue().onEmpty();
                    } else if (alertsResponse.getStatus() == 1) {
                        getValue().onDataLoaded(alertsResponse.items, keepOldItems, alertsResponse.items.size() == 0);
                        // Example: refresh fetches page 1, and a successful response moves the
                        // page to 2 for the next loadMore; an empty page also advances it.
                        page++;
                    } else if (alertsResponse.getStatus() == 2 || alertsResponse.getStatus() == 0) {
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
                if (refreshCount != refreshes) return;
                // Timeouts and other network failures map to separate message resources.
                if (t instanceof SocketTimeoutException) {
                    getValue().onError(R.string.timeout_error);
                } else {
                    getValue().onError(R.string.connection_error);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The page is reset and the counter bumped before fetching, so any response still in
        // flight from before is discarded.
        page = 1;
        refreshes++;
        fetchAnalList(false);
    }

    @Override
    public void loadMore() {
        // Keeps the current page and counter; the results are appended to the list instead of
        // replacing it.
        fetchAnalList(true);
    }

    public void setType(String type) {
        this.type = type;
    }
}
