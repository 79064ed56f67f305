/*
 * Fetches strategy pages over HTTP and turns each reply into one call on the StrategiesListOutput
 * held as the value. refresh and loadMore both go through load, which only enqueues the request;
 * the callbacks run on the loader's named executor. page remembers the last page that arrived, not
 * the last one requested, so after a failed loadMore the next loadMore asks for the same page
 * again.
 */
package app.strategies;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.api.CalendarInfoService;
import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.model.LessonsResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;

import app.strategies.contract.StrategiesListLoadable;
import app.strategies.contract.StrategiesListOutput;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;

/**
 * Loads the strategies 20 a page. The page counter moves on only after a page arrived; an empty
 * page ends the list (on page 1 it is the empty state).
 */
public class StrategiesListLoader extends ValueHolder<StrategiesListOutput> implements StrategiesListLoadable {

    /**
     * The scalars converter passes the raw body to MarketJsonParser, and callbackExecutor keeps
     * every callback off the main thread.
     */
    private final CalendarInfoService api = new Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:StrategiesList"))
            .client(HttpClientFactory.createClient().build())
            .build().create(CalendarInfoService.class);

    /**
     * For example, with page 3 shown, loadMore asks for 4. If 4 fails, page stays 3 and the next
     * loadMore asks for 4 again.
     */
    private int page = 1;

    @Override
    public void refresh() {
        // Always asks for page 1, whatever page holds. page returns to 1 only when that reply
        // succeeds.
        load(1);
    }

    @Override
    public void loadMore() {
        load(page + 1);
    }

    private void load(final int requested) {
        // French is requested as English, as on the strategy screen.
        String lang = LanguagePrefs.getLanguage().equals("fr") ? "en" : LanguagePrefs.getLanguage();

        api.getArticles(20, PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), lang, requested, "json")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.logHttpSuccess(call, response);
                        if (response.isSuccessful()) {
                            LessonsResponse data = MarketJsonParser.parseArticles(response.body(), requested);
                            if (data.getStatus() != 1) {
                                getValue().onError(R.string.vote_condition_unknown);
                            } else if (data.items.size() == 0 && requested == 1) {
                                getValue().onEmpty();
                            } else {
                                // page is set only here, so errors and the empty state leave it
                                // unchanged. An empty later page still sets it: page 5 coming back
                                // empty makes page 5 and allLoaded true.
                                page = requested;
                                // more is true for every page after the first, so the view appends
                                // those pages.
                                getValue().onLessons(data.items, requested > 1, data.items.size() == 0);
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
                        if (t instanceof SocketTimeoutException) {
                            getValue().onError(R.string.timeout_error);
                        } else {
                            getValue().onError(R.string.connection_error);
                        }
                    }
                });
    }
}
