/*
 * Loads pages of events over HTTP with Retrofit and reports each outcome to the
 * FixDatesModelCallback it holds as its value. refresh resets to page one and increments a
 * generation counter, and loadMore requests the current page; both go through fetchDates. The
 * Retrofit callback runs on a named background executor, not on the main thread. Responses started
 * before the latest refresh are discarded.
 */
package app.brivevia;

import app.api.CalendarInfoService;

import com.wellelia.roboforex.R;

import contract.FixDatesModelCallback;
import contract.FixDatesModelContract;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.net.SocketTimeoutException;

import app.model.EventsResponse;
import app.model.StatusInfo;

import presenter.ValueHolder;

import app.util.AppUtils;
import app.util.DateRangeHelper;
import app.util.MarketJsonParser;

public class BriveViaListModel extends ValueHolder<FixDatesModelCallback> implements FixDatesModelContract {

    /**
     * Callbacks are delivered on the Requester:BriveViaList executor, so the receiver of
     * getValue() must move any UI work to the main thread itself.
     */
    private final CalendarInfoService service =
            new Retrofit.Builder()
                    .baseUrl("https://api.calendar.example")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(AppUtils.newNamedExecutor("Requester:BriveViaList"))
                    .client(HttpClientFactory.createClient().build())
                    .build().create(CalendarInfoService.class);

    /**
     * Next page to request, starting at 1. refresh resets it, and it increases after each status-1
     * response that reaches onItems.
     */
    private int page = 1;

    /**
     * Counts refreshes, so a response to a request made before the latest refresh is dropped.
     */
    private volatile int refreshes;

    public BriveViaListModel() {
    }


    private void fetchDates(boolean concat) {
        StatusInfo dateRange = DateRangeHelper.rangeFor("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
        // The language "fr" is sent as "en"; every other language code passes through unchanged.
        String lang = LanguagePrefs.getLanguage().equals("fr") ? "en" : LanguagePrefs.getLanguage();

        // Captured for each request. For example, refresh sets refreshes to 3, loadMore sends with
        // 3, and another refresh sets it to 4; the loadMore answer then sees 3 != 4 and is
        // ignored.
        int refreshCount = refreshes;
        Call<String> call = service.fetchEvents(
                PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(),
                "json", lang, "", String.valueOf(page), "20", "date:desc",
                dateRange.getDateFrom(), dateRange.getDateTo()
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                if (refreshCount != refreshes) return;

                if(response.isSuccessful()) {
                    EventsResponse data = MarketJsonParser.parseDividends(response.body());
                    boolean allLoaded;
                    // An empty first page means there is no data, so onEmpty is called. An empty
                    // later page goes to onItems with allLoaded true, which stops pagination in
                    // the view.
                    if (data.getStatus() == 1 && data.items.size() == 0 && !concat) {
                        getValue().onEmpty();
                    } else if (data.getStatus() == 1) {
                        allLoaded = data.items.size() == 0;
                        getValue().onItems(data.items, concat, allLoaded);
                        page++;
                    } else if (data.getStatus() == 2 || data.getStatus() == 0) {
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
                // These are transport failures: timeouts and all other errors get separate
                // messages.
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
        page = 1;
        refreshes++;
        fetchDates(false);
    }


    @Override
    public void loadMore() {
        fetchDates(true);
    }

}
