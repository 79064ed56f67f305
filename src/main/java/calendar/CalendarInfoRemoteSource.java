/*
 * Requests calendar data through a Retrofit service with a scalars converter, so the body arrives
 * as a raw string and MarketJsonParser parses it. Results go to the FilterListener from
 * getValue(): a parsed status of 1 passes the data on, while the failure cases pass a string
 * resource for the error message.
 */
package calendar;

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
import app.core.TimezonePrefs;

import app.model.CalendarInfo;

import app.settings.listeners.FilterListener;
import app.settings.listeners.ValueListener;

import app.util.AppUtils;
import app.util.MarketJsonParser;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;

public class CalendarInfoRemoteSource extends ValueHolder<FilterListener> implements ValueListener{
	/**
	 * Built once per instance; because of the callbackExecutor, onResponse and onFailure run on
	 * that named executor rather than the main thread, and the presenter posts to the UI for that
	 * reason.
	 */
	private final CalendarInfoService apiService = new Retrofit.Builder()
			.baseUrl("https://api.example")
			.addConverterFactory(ScalarsConverterFactory.create())
			.callbackExecutor(AppUtils.newNamedExecutor("Requester:CalendarInfo"))
			.client(HttpClientFactory.createClient().build())
			.build()
			.create(CalendarInfoService.class);

	@Override
	public void onValueSelected(String language) {
		apiService.getCalendarInfo(
				language,
				PreferenceDefaults.getTrackingKey(),
				PreferenceDefaults.getDisabledValue(),
				LanguagePrefs.getLanguage(),
				"id,time,country_code,country_name,event,priority,previous,forecast,actual,events,lang,event_description,created_at",
				String.valueOf(TimezonePrefs.getTimezoneInt() + 120),
				"json"
		).enqueue(new Callback<String>(){
			@Override
			public void onResponse(Call<String> call, Response<String> response){
				AppUtils.logHttpSuccess(call, response);
				if(response.isSuccessful()){
					String json = response.body();
					CalendarInfo info = MarketJsonParser.parseCalendarInfo(json);
					final int status = info.getStatus();
					// Status 1 delivers the data and status 2 reports the generic error message.
					if(status == 1){
						getValue().onFilterChanged(info);
					}else if(status ==  2){
						getValue().onIndexSelected(R.string.vote_condition_unknown);
					}
				}else{
					// A 403 response maps to the no-access message; every other unsuccessful code
					// gets the generic message.
					if(response.code() == 403){
						getValue().onIndexSelected(R.string.no_access);
					}else{
						getValue().onIndexSelected(R.string.vote_condition_unknown);
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable exception){
				AppUtils.logHttpFailure(call, exception);
				// Timeouts get their own message; any other transport failure is reported as a
				// connection error.
				if(exception instanceof SocketTimeoutException){
					getValue().onIndexSelected(R.string.timeout_error);
				}else{
					getValue().onIndexSelected(R.string.connection_error);
				}
			}
		});
	}
}
