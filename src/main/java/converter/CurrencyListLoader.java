/*
 * Fetches exchange rates over HTTP as a raw string, parses them into a QuotesResponse, keeps only
 * the symbols named in the CONVERTER_CURRENCIES preference, and reports to the
 * ConverterInteractorOutput that ValueHolder stores. loadCurrencies only enqueues the request, and
 * the answer arrives later through the Retrofit callback on the named executor. Every reporting
 * branch calls a method on getValue(), so the output should be set before a response comes back. A
 * failed parse, statuses 0 and 2, HTTP errors and transport failures each become a string resource
 * id for onLoadFailed.
 */
package converter;

import com.wellelia.roboforex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util.AppUtils;
import app.util.MarketJsonParser;
import app.util.PrefsHelper;

import app.core.HttpClientFactory;
import app.core.PreferenceDefaults;

import app.model.QuotesResponse;

import app.api.CalendarInfoService;

import presenter.ValueHolder;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import contract.ConverterInteractorInput;
import contract.ConverterInteractorOutput;

public class CurrencyListLoader extends ValueHolder<ConverterInteractorOutput> implements ConverterInteractorInput {

	/**
	 * Built once per loader. The scalars converter hands the body over as a plain String for
	 * MarketJsonParser, and the callbacks run on a named executor instead of Android's main
	 * thread.
	 */
	private final CalendarInfoService service = new Retrofit.Builder()
			.baseUrl("https://api.converter.example")
			.addConverterFactory(ScalarsConverterFactory.create())
			.callbackExecutor(AppUtils.newNamedExecutor("Requester:CurrencyConverter"))
			.client(HttpClientFactory.createClient().build())
			.build()
			.create(CalendarInfoService.class);
	
	@Override
	public void loadCurrencies() {
		// Each call enqueues a new request, so overlapping calls can each report to the same
		// output.
		service.getRates(PreferenceDefaults.getTrackingKey(), PreferenceDefaults.getDisabledValue(), "json")
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {

						AppUtils.logHttpSuccess(call, response);

						if (response.isSuccessful()) {
							QuotesResponse data = MarketJsonParser.parseRates(response.body());
							// The preference is read again on each response, so a changed currency
							// list applies to the next load.
							String[] currencies = PrefsHelper.getSplitStrings("CONVERTER_CURRENCIES", ",");

							if (data == null) {
								getValue().onLoadFailed(R.string.vote_condition_unknown);
								return;
							}

							// An empty or missing currency preference keeps every item returned by
							// the server.
							if (currencies != null && currencies.length > 0) {
								if (data.items != null && data.items.size() > 0) {
									// Walking backwards keeps the indices of not-yet-visited items
									// stable while removing.
									for (int i = data.items.size() - 1; i >= 0; i--) {
										// The match is exact and case-sensitive through
										// String.equals. For example, entries EUR and USD with
										// items USD, GBP, EUR leave USD and EUR in their original
										// order.
										if (!Arrays.asList(currencies).contains(data.items.get(i).getSymbol())) {
											data.items.remove(i);
										}
									}
								}
							}

							// Statuses other than 0, 1 and 2 produce no callback, so the output is
							// never told about them.
							if (data.getStatus() == 1) {
								// The list may be empty after filtering, or null if the response
								// had none, and it is passed on as it is.
								getValue().onCurrenciesLoaded(data.items);
							} else if (data.getStatus() == 2 || data.getStatus() == 0) {
								getValue().onLoadFailed(R.string.vote_condition_unknown);
							}
						} else {
							// A 403 value gets its own access message. Every other unsuccessful
							// response gets the generic one.
							if (response.code() == 403) {
								getValue().onLoadFailed(R.string.no_access);
							} else {
								getValue().onLoadFailed(R.string.vote_condition_unknown);
							}
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						// onFailure covers transport errors and exceptions raised while handling
						// the call, not HTTP error codes, which reach onResponse.
						AppUtils.logHttpFailure(call, t);
						// Timeouts are told apart from other failures so the user sees a distinct
						// message.
						if (t instanceof SocketTimeoutException) {
							getValue().onLoadFailed(R.string.timeout_error);
						} else {
							getValue().onLoadFailed(R.string.connection_error);
						}
					}
				});
	}
}
