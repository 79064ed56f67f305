/*
 * Loads pages of video analyses from the data API and reports each outcome to the held
 * VideoListUiView, reached through getValue(). refresh starts again from page 1 and bumps a
 * refresh counter; loadMore asks for the current page. Each fetch reads the date range, pair
 * filter, language and timezone from the preferences, enqueues the request, and maps the reply's
 * status and HTTP code to setVideos, showEmpty or an error string. Callbacks run on the executor
 * from AppUtils.newNamedExecutor set on the Retrofit builder, so the view is called on that
 * executor, not the main thread.
 */
package app.analytics2;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.core.TimezonePrefs;

import app.model.ProfilesResponse;
import app.model.StatusInfo;

import app.util.AppUtils;
import app.util.DateRangeHelper;
import app.util.MarketJsonParser;
import app.util.PrefsHelper;

import app.api.CalendarInfoService;

import presenter.ValueHolder;

import app.contract.VideoListModel;
import app.contract.VideoListUiView;

import java.net.SocketTimeoutException;

/**
 * Fetches the video list one page at a time. page is 1-based and advances only after a status-1
 * result that is not an empty first page.
 */
public class AnalVideoListLoader extends ValueHolder<VideoListUiView> implements VideoListModel {

    /**
     * Built once per loader with the scalars converter, so getVideos yields the raw body as a
     * String.
     */
    private final CalendarInfoService api;
    /**
     * Read again inside onResponse, so parseVideos receives page as it stands when the reply
     * arrives.
     */
    private int page = 1;
    /**
     * Counts refreshes, so a response to a request made before the latest refresh is dropped.
     */
    private volatile int refreshes;

    public AnalVideoListLoader() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(AppUtils
                        .newNamedExecutor("Requester:AnalVideoList"))
                .client(HttpClientFactory.createClient().build())
                .build();
        api = retrofit.create(CalendarInfoService.class);
    }

    @Override
    public void refresh() {
        // Resetting before the fetch makes every refresh request page 1, and the result replaces
        // the list.
        page = 1;
        refreshes++;
        fetchVideos(false);
    }

    @Override
    public void loadMore() {
        // Does not touch page; only a status-1 reply moves it forward, so after a failed load
        // another loadMore asks for the same page.
        fetchVideos(true);
    }

    private void fetchVideos(boolean more) {
        // The three preference keys yield a StatusInfo whose from and to dates go out as date_from
        // and date_to.
        StatusInfo interval = DateRangeHelper.rangeFor("VIDEO_ANAL_DATE_INTERVAL", "VIDEO_ANAL_DATE_FROM", "VIDEO_ANAL_DATE_TO");
        String pair = PrefsHelper.getString("VIDEO_ANAL_PAIR_LIKE", "");
        String language = LanguagePrefs.getLanguage();
        // Snapshot compared in both callbacks: a request sent at count 3 whose reply comes after
        // another refresh made it 4 sees 3 != 4 and returns without touching the view.
        int refreshCount = refreshes;
        // These six language codes are requested as "en"; any other code is sent unchanged.
        String requestLanguage = AppUtils.containsAny(language, new String[]{"fr", "th", "id", "tr", "ms", "fa"}) ? "en" : language;
        // Positional, in getVideos order: limit 10, key, token, lang, page, pair_like, date_from,
        // date_to, timezone and format json; the two PreferenceDefaults values fill key and token.
        api.getVideos(
            10, PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), requestLanguage, page,
            pair, interval.getDateFrom(), interval.getDateTo(), TimezonePrefs.getTimezone(), "json"
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.logHttpSuccess(call, response);
                // Logging comes before the staleness check, so dropped replies are still logged.
                if (refreshCount != refreshes) return;
                if (response.isSuccessful()) {
                    ProfilesResponse result = MarketJsonParser.parseVideos(response.body(), page);
                    // An empty first page shows the empty state. An empty later page still goes to
                    // setVideos with empty=true, which marks the end of the list.
                    if (result.getStatus() == 1 && result.items.size() == 0 && !more) {
                        getValue().showEmpty();
                    } else {
                        if (result.getStatus() == 1) { // update list
                            getValue().setVideos(result.items, more, result.items.size() == 0);
                            // Advances after an empty later page too, so another loadMore asks for
                            // the page beyond it.
                            page++;
                        } else if ((result.getStatus() == 2) || (result.getStatus() == 0)) { // ok, but show error
                            getValue().showError(R.string.vote_condition_unknown);
                        }
                    }
                } else {
                    // HTTP 403 gets its own message; every other unsuccessful code shares the
                    // generic one.
                    if (response.code() == 403) {
                        getValue().showError(R.string.no_access);
                    } else {
                        getValue().showError(R.string.vote_condition_unknown);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.logHttpFailure(call, t);
                if (refreshCount != refreshes) return;
                // Only timeouts get the timeout message; any other transport failure shows the
                // connection error.
                if (t instanceof SocketTimeoutException) {
                    getValue().showError(R.string.timeout_error);
                } else {
                    getValue().showError(R.string.connection_error);
                }
            }
        });
    }
}
