package app.analytics2;

import com.wellelia.roboforex.R;

import ec.b_2;
import ec.d_2;
import ec.t_2;
import ec.u_2;

import fc.k_2;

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
public class AnalVideoListPresenter extends ValueHolder<VideoListUiView> implements VideoListModel {

    private final CalendarInfoService api;
    private int page = 1;

    public AnalVideoListPresenter() {
        u_2 retrofit = new u_2.b_2()
                .b("https://api.service.example")
                .a(k_2.f())
                .f(AppUtils
                        .newNamedExecutor("Requester:AnalVideoList"))
                .g(HttpClientFactory.createClient().a())
                .d();
        api = retrofit.b(CalendarInfoService.class);
    }

    @Override
    public void refresh() {
        // Resetting before the fetch makes every refresh request page 1, and the result replaces
        // the list.
        page = 1;
        fetchVideos(false);
    }

    @Override
    public void loadMore() {
        fetchVideos(true);
    }

    private void fetchVideos(boolean more) {
        StatusInfo interval = DateRangeHelper.rangeFor("VIDEO_ANAL_DATE_INTERVAL", "VIDEO_ANAL_DATE_FROM", "VIDEO_ANAL_DATE_TO");
        String pair = PrefsHelper.getString2("VIDEO_ANAL_PAIR_LIKE", "");
        String language = LanguagePrefs.getLanguage();
        // These six language codes are requested as "en"; any other code is sent unchanged.
        String TRANSLATE_TO_ENGLISH_IF_NEEDED = AppUtils.containsAny(language, new String[]{"fr", "th", "id", "tr", "ms", "fa"}) ? "en" : language;
        api.getVideos(
            10, PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), TRANSLATE_TO_ENGLISH_IF_NEEDED, page,
            pair, interval.getName(), interval.getDescription(), TimezonePrefs.getTimezone(), "json"
        ).G(new d_2<String>() {
            @Override
            public void a(b_2<String> call, t_2<String> response) {
                AppUtils.logHttpSuccess(call, response);
                if (response.d()) {
                    ProfilesResponse result = MarketJsonParser.parseVideos(response.a(), page);
                    // An empty first page shows the empty state. An empty later page still goes to
                    // setVideos with empty=true, which marks the end of the list.
                    if (result.getStatus() == 1 && result.items.size() == 0 && !more) {
                        getValue().showEmpty();
                    } else {
                        if (result.getStatus() == 1) { // update list
                            getValue().setVideos(result.items, more, result.items.size() == 0);
                            page++;
                        } else if ((result.getStatus() == 2) || (result.getStatus() == 0)) { // ok, but show error
                            getValue().showError(R.string.vote_condition_unknown);
                        }
                    }
                } else {
                    // HTTP 403 gets its own message; every other unsuccessful code shares the
                    // generic one.
                    if (response.b() == 403) {
                        getValue().showError(R.string.no_access);
                    } else {
                        getValue().showError(R.string.vote_condition_unknown);
                    }
                }
            }

            @Override
            public void b(b_2<String> call, Throwable t) {
                AppUtils.logHttpFailure(call, t);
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
