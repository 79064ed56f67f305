/*
 * Requests the course list from a web service and reports the outcome to the callback that
 * `getValue()` returns. `loadCourses` sends the tracking key, the disabled value, the format
 * `"json"` and a language code through an asynchronous Retrofit call. The response is sorted into
 * one of `onEmpty`, `onCoursesLoaded` or `onErrorMessage`, and a transport failure goes to
 * `onErrorMessage`. The callback is read when the response arrives, not when the request is sent.
 */
package cylatec;

import com.wellelia.roboforex.R;

import cylatec.contract.CylaTecCallback;
import cylatec.contract.CylaTecLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.api.CalendarInfoService;
import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.model.CalendarResponse;
import app.util.AppUtils;
import app.util.MarketJsonParser;

import java.net.SocketTimeoutException;

import presenter.ValueHolder;

public class CylaTecFetcher extends ValueHolder<CylaTecCallback> implements CylaTecLoader {

    /**
     * The scalars converter delivers the body as a raw String, which `MarketJsonParser` then
     * parses. `callbackExecutor` makes `onResponse` and `onFailure` run on the executor from
     * `AppUtils.newNamedExecutor`.
     */
    private final CalendarInfoService api = new Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(AppUtils.newNamedExecutor("Requester:CylaTecList"))
            .client(HttpClientFactory.createClient().build())
            .build().create(CalendarInfoService.class);

    @Override
    public void loadCourses() {
        String trackingKey = PreferenceDefaults.getTrackingKey();
        String disabledKey = PreferenceDefaults.getDisabledValue();
        String code = "json";

        // These languages are requested in English
        String lang = LanguagePrefs.getLanguage();
        if(AppUtils.containsAny(lang, new String[]{"fr", "pt", "th", "ms"})) {
            lang = "en";
        }

        // `enqueue` returns at once, so `loadCourses` finishes before any callback fires.
        api
          .loadCylaTec(trackingKey, disabledKey, code, lang)
          .enqueue(new Callback<String>() {
              @Override
              public void onResponse(Call<String> call, Response<String> response) {
                  AppUtils.logHttpSuccess(call, response);

                  // When isSuccessful() is true, the status decides the outcome: 1 with no items, 1 with
                  // items, or 0 and 2 share the generic message. Any other status calls no
                  // callback.
                  if (response.isSuccessful()) {
                      CalendarResponse data = MarketJsonParser.parseVideoLinks(response.body());

                      // The empty check comes first, so status 1 with zero items reaches `onEmpty`
                      // and never `onCoursesLoaded`.
                      if (data.getStatus() == 1 && data.items.size() == 0) {
                          getValue().onEmpty();
                      } else if (data.getStatus() == 1) {
                          getValue().onCoursesLoaded(data.items);
                      } else if (data.getStatus() == 2 || data.getStatus() == 0) {
                          getValue().onErrorMessage(R.string.vote_condition_unknown);
                      }

                  } else if(response.code() == 403) {
                      getValue().onErrorMessage(R.string.no_access);
                  } else {
                      getValue().onErrorMessage(R.string.vote_condition_unknown);
                  }
              }

              @Override
              public void onFailure(Call<String> call, Throwable t) {
                  AppUtils.logHttpFailure(call, t);

                  // A timeout gets its own message, and every other `Throwable` is reported as a
                  // connection error.
                  if(t instanceof SocketTimeoutException) {
                      getValue().onErrorMessage(R.string.timeout_error);
                  } else {
                      getValue().onErrorMessage(R.string.connection_error);
                  }
              }
          });
    }
}
