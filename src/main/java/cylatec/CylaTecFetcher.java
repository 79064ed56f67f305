package cylatec;

import com.wellelia.roboforex.R;

import cylatec.contract.CylaTecCallback;
import cylatec.contract.CylaTecLoader;

import ec.b_2;
import ec.d_2;
import ec.t_2;
import ec.u_2;

import fc.k_2;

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
     * A single service instance is built when the fetcher is created and is reused for every
     * loadCourses call.
     */
    private final CalendarInfoService api = new u_2.b_2()
            .b("https://api.example")
            .a(k_2.f())
            .f(AppUtils.newNamedExecutor("Requester:CylaTecList"))
            .g(HttpClientFactory.createClient().a())
            .d().b(CalendarInfoService.class);

    @Override
    public void loadCourses() {
        String trackingKey = PreferenceDefaults.getTrackingKey();
        String disabledKey = PreferenceDefaults.getDisabledValue();
        String code = "json";

        // These languages are requested in English
        String lang = LanguagePrefs.getLanguage();
        // Only the language sent with the request changes; the stored preference is not modified.
        if(AppUtils.containsAny(lang, new String[]{"fr", "pt", "th", "ms"})) {
            lang = "en";
        }

        api
          .loadCylaTec(trackingKey, disabledKey, code, lang)
          .G(new d_2<String>() {
              @Override
              public void a(b_2<String> call, t_2<String> response) {
                  AppUtils.logHttpSuccess(call, response);

                  // When d() is true, the status decides the outcome: 1 with no items, 1 with
                  // items, or 0 and 2 share the generic message. Any other status calls no
                  // callback.
                  if (response.d()) {
                      CalendarResponse data = MarketJsonParser.parseVideoLinks(response.a());

                      if (data.getStatus() == 1 && data.items.size() == 0) {
                          getValue().onLoadError();
                      } else if (data.getStatus() == 1) {
                          getValue().onCoursesLoaded(data.items);
                      } else if (data.getStatus() == 2 || data.getStatus() == 0) {
                          getValue().onErrorMessage(R.string.vote_condition_unknown);
                      }

                  } else if(response.b() == 403) {
                      getValue().onErrorMessage(R.string.no_access);
                  } else {
                      getValue().onErrorMessage(R.string.vote_condition_unknown);
                  }
              }

              @Override
              public void b(b_2<String> call, Throwable t) {
                  AppUtils.logHttpFailure(call, t);

                  // A timeout gets its own message; every other failure is reported as a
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
