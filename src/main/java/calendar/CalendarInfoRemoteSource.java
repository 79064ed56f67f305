package calendar;

import com.wellelia.roboforex.R;

import ec.b_2;
import ec.d_2;
import ec.t_2;
import ec.u_2;

import fc.k_2;

import app.api.CalendarInfoService;

import app.core.HttpClientFactory;
import app.core.LanguagePrefs;
import app.core.PreferenceDefaults;
import app.core.TimezonePrefs;

import app.model.CalendarInfo;

import app.settings.listeners.FilterListener;
import app.settings.listeners.ValueListener;

import app.util.AppUtils;
import app.util.MarketJsonParser;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;

public class CalendarInfoRemoteSource extends ValueHolder<FilterListener> implements ValueListener{
	private final CalendarInfoService apiService = new u_2.b_2()
			.b("https://api.example")
			.a(k_2.f())
			.f(AppUtils.createExecutor("Requester:CalendarInfo"))
			.g(HttpClientFactory.getInstance().getClient())
			.d()
			.b(CalendarInfoService.class);

	@Override
	public void onValueSelected(String language) {
		apiService.getCalendarInfo(
				language,
				PreferenceDefaults.getAppKey(),
				PreferenceDefaults.getAppToken(),
				LanguagePrefs.getLanguage(),
				"id,time,country_code,country_name,event,priority,previous,forecast,actual,events,lang,event_description,created_at",
				String.valueOf(TimezonePrefs.getOffset() + 120),
				"json"
		).G(new d_2<String>(){
			@Override
			public void a(b_2<String> call, t_2<String> response){
				AppUtils.logResponse(call, response);
				if(response.d()){
					String json = response.a();
					CalendarInfo info = MarketJsonParser.parseCalendarInfo(json);
					final int status = info.getStatus();
					if(status == 1){
						getValue().onFilterChanged(info);
					}else if(status ==  2){
						getValue().onIndexSelected(R.string.vote_condition_unknown);
					}
				}else{
					if(response.b() == 403){
						getValue().onIndexSelected(R.string.no_access);
					}else{
						getValue().onIndexSelected(R.string.vote_condition_unknown);
					}
				}
			}

			@Override
			public void b(b_2<String> call, Throwable exception){
				AppUtils.logFailure(call, exception);
				if(exception instanceof SocketTimeoutException){
					getValue().onIndexSelected(R.string.timeout_error);
				}else{
					getValue().onIndexSelected(R.string.connection_error);
				}
			}
		});
	}
}
