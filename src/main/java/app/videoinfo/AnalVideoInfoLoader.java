/*
 * Fetches one video's info by its id over HTTP and reports the outcome to the
 * VideoInfoPresenterContract held as the value. loadVideoInfo only enqueues the call and returns.
 * The callbacks run later on the loader's named executor, so onVideoResponse and showError reach
 * the presenter off the main thread, and the presenter must switch threads before it touches
 * views.
 */
package app.videoinfo;

import com.wellelia.roboforex.R;

import app.contract.VideoInfoLoader;
import app.contract.VideoInfoPresenterContract;

import app.model.ProfileResponse;

import retrofit2.Retrofit;
import app.api.CalendarInfoService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;

import app.util.AppUtils;
import app.util.MarketJsonParser;

import java.net.SocketTimeoutException;

import presenter.ValueHolder;

public class AnalVideoInfoLoader extends ValueHolder<VideoInfoPresenterContract> implements VideoInfoLoader {
	/**
	 * Built once per loader, so every request reuses this service and its client.
	 */
	private final CalendarInfoService apiService = new Retrofit.Builder()
			.baseUrl("https://api.vendor.example")
			.addConverterFactory(ScalarsConverterFactory.create())
			.callbackExecutor(AppUtils.newNamedExecutor("Requester:AnalVideoInfo"))
			.client(HttpClientFactory.createClient().build())
			.build()
			.create(CalendarInfoService.class);

	@Override
	public void loadVideoInfo(String videoId) {
		// The id is sent with the tracking key and the disabled value, both read from preferences
		// on every call, and the fixed format string.
		Call<String> call = apiService.fetchVideoInfo(
				videoId,
				PreferenceDefaults.getTrackingKey(),
				PreferenceDefaults.getDisabledValue(),
				"json"
		);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Logged before any check, for success and error codes alike.
				AppUtils.logHttpSuccess(call, response);
				if (response.isSuccessful()) {
					// The raw string body is parsed here, on the callback executor thread.
					ProfileResponse value = MarketJsonParser.parseVideo(response.body());

					// Only status 1 reaches the view as a result, and 2 or 0 show the generic
					// error. Any other status triggers no view callback.
					if (value.getStatus() == 1) {
						// The whole parsed response is passed on, not only its items.
						getValue().onVideoResponse(value);
					} else if (value.getStatus() == 2
							|| value.getStatus() == 0) {
						getValue().showError(R.string.vote_condition_unknown);
					}
				} else if (response.code() == 403) {
					getValue().showError(R.string.no_access);
				} else {
					getValue().showError(R.string.vote_condition_unknown);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				AppUtils.logHttpFailure(call, t);
				// Timeouts get their own message. All other transport failures count as connection
				// errors.
				if (t instanceof SocketTimeoutException) {
					getValue().showError(R.string.timeout_error);
				} else {
					getValue().showError(R.string.connection_error);
				}
			}
		});
	}
}
